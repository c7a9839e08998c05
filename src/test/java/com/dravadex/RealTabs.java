/*
 * Lets the tab screens run real TabActivity, ActivityGroup and TabHost code under Robolectric, and
 * keeps each tab's activity where a test can reach it. The empty shadow classes override nothing,
 * so the framework's own methods run in place of the stock shadows. Local replaces
 * LocalActivityManager with a map from tab id to an activity started on first use.
 */
package com.dravadex;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabActivity, ActivityGroup, TabHost and its TabSpec run their own code (Robolectric's stock
 * shadows fake them with no tab widget and no content), and starts a tab's activity as
 * LocalActivityManager does: created and resumed, its window's decor view put in the tab. Registered
 * for every run in robolectric.properties; a tab's activity is
 * {@code tabActivity.getLocalActivityManager().getActivity(tag)}.
 */
@Implements(TabActivity.class)
public class RealTabs extends ShadowActivity {

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(LocalActivityManager.class)
	public static class Local {
		/**
		 * Keyed by tab id. Each id is started once and then reused, so returning to a tab keeps
		 * its activity and state.
		 */
		private final Map<String, Activity> started = new HashMap<String, Activity>();
		private Activity current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			// A known id returns the existing activity's window without running its lifecycle
			// again.
			current = started.get(id);
			if (current == null) {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				// postCreate runs between start and resume, the order a real activity goes
				// through, so onPostCreate code runs before the tab's content is used.
				current = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume().get();
				started.put(id, current);
			}
			return current.getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			// Null for an id never started.
			return started.get(id);
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}
	}
}
