package com.dravadex;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * TabActivity as Android runs it: its own tab_content layout with the TabHost and TabWidget in the
 * activity's window. Robolectric's ShadowTabActivity hands out a detached TabHost instead, whose
 * getTabWidget() then finds nothing. Registered for every run in robolectric.properties.
 */
@Implements(TabActivity.class)
public class HostTabs extends ShadowActivityGroup {
}
