/* Stand-in internals for the Baidu map SDK: the places that MKSearch answers from and MapView shows, read from baidu_places.tsv on the class path. */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class Place {
	public static final List<Place> ALL = new ArrayList<Place>();
	public final String name;
	public final GeoPoint pt;
	final String uid, words, addr, city;
	final boolean cater;

	// 每行：名称、类别词（空格分隔）、地址、城市、纬度、经度、是否有餐饮详情；#开头为注释
	static {
		Scanner in = new Scanner(Place.class.getResourceAsStream("/baidu_places.tsv"), "UTF-8");
		while (in.hasNextLine()) {
			String line = in.nextLine();
			if (!line.startsWith("#")) {
				ALL.add(new Place(String.valueOf(ALL.size()), line.split("\t")));
			}
		}
		in.close();
	}

	private Place(String uid, String[] f) {
		this.uid = uid;
		name = f[0];
		words = f[1];
		addr = f[2];
		city = f[3];
		pt = new GeoPoint((int) Math.round(Double.parseDouble(f[4]) * 1e6), (int) Math.round(Double.parseDouble(f[5]) * 1e6));
		cater = Boolean.parseBoolean(f[6]);
	}

	boolean matches(String key) {
		return name.contains(key) || words.contains(key);
	}

	// "武汉"与"武汉市"都算同一城市
	boolean inCity(String c) {
		return city.startsWith(c);
	}

	MKPoiInfo info() {
		MKPoiInfo i = new MKPoiInfo();
		i.name = name;
		i.pt = pt;
		i.uid = uid;
		i.hasCaterDetails = cater;
		return i;
	}
}
