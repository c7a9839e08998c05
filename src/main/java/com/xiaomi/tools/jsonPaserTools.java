/*
 * Static helpers that turn JSON text into entity objects or lists. Each one parses a top-level
 * object, then reads either a nested object or an array under a name, copying fields by fixed JSON
 * names. Every exception is caught inside the helper, so callers get a partly filled object or a
 * shorter list, never an exception. getTrafficEvent and getHelpInfo ignore their key argument and
 * use the fixed names "TrafficEvent" and "helpinfo".
 */
package com.xiaomi.tools;

import com.dravadex.entity.Event;
import com.dravadex.entity.HelpInfo;
import com.dravadex.entity.TrafficEvent;
import com.dravadex.entity.TrafficInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class jsonPaserTools {
	
	/**
	 * The key argument is not read; the nested object is always looked up under "TrafficEvent".
	 */
	public static TrafficEvent getTrafficEvent(String key, String jsonString){  
		TrafficEvent trafficEvent = new TrafficEvent();
        try {  
            JSONObject jsonObject = new JSONObject(jsonString);  
            JSONObject trafficEventObject = jsonObject.getJSONObject("TrafficEvent");  
            // Setters run in order, so if a later field is missing, the object comes back with
            // only the earlier fields set.
            trafficEvent.setId(trafficEventObject.getInt("id"));
            trafficEvent.setLongitude(trafficEventObject.getDouble("longitude"));
            trafficEvent.setLatitude(trafficEventObject.getDouble("latitude"));
            trafficEvent.setEvent(trafficEventObject.getInt("event"));
            trafficEvent.setEventDetail(trafficEventObject.getString("eventDetail"));
            trafficEvent.setTime(trafficEventObject.getString("time"));
        } catch (Exception e) {  
            e.printStackTrace();  
        }  	
		return trafficEvent;  
    }  
	
	/**
	 * Each element is added only after all of its fields are read, so a malformed element ends the
	 * loop: elements before it are kept and the rest are dropped.
	 */
	public static List<TrafficEvent> getListTrafficEvent(String key, String jsonString){  
		List<TrafficEvent> listTrafficEvent = new ArrayList<TrafficEvent>();
        try {  
            JSONObject jsonObject = new JSONObject(jsonString);  
            JSONArray jsonArray = jsonObject.getJSONArray(key);  
            for (int i = 0; i < jsonArray.length(); i++) {  
                JSONObject trafficEventObject = jsonArray.getJSONObject(i);  
                TrafficEvent trafficEvent = new TrafficEvent();
                trafficEvent.setId(trafficEventObject.getInt("id"));
                trafficEvent.setLongitude(trafficEventObject.getDouble("longitude"));
                trafficEvent.setLatitude(trafficEventObject.getDouble("latitude"));
                trafficEvent.setEvent(trafficEventObject.getInt("event"));
                trafficEvent.setEventDetail(trafficEventObject.getString("eventDetail"));
                trafficEvent.setTime(trafficEventObject.getString("time"));
                listTrafficEvent.add(trafficEvent);
            }
            // Returning here or after the catch gives the same list object; the second path holds
            // whatever was collected before the failure.
            return listTrafficEvent;  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  	
		return listTrafficEvent;
    }  
	
	/**
	 * Same pattern as getListTrafficEvent, with location text and user fields; a missing or
	 * mistyped field ends the loop at that element.
	 */
	public static List<TrafficInfo> getListTrafficInfo(String key, String jsonString){  
		List<TrafficInfo> listTrafficInfo = new ArrayList<TrafficInfo>();
        try {  
            JSONObject jsonObject = new JSONObject(jsonString);  
            JSONArray jsonArray = jsonObject.getJSONArray(key);  
            for (int i = 0; i < jsonArray.length(); i++) {  
                JSONObject trafficInfoObject = jsonArray.getJSONObject(i);  
                TrafficInfo trafficInfo = new TrafficInfo();
                trafficInfo.setId(trafficInfoObject.getInt("id"));
                trafficInfo.setUserName(trafficInfoObject.getString("userName"));
                trafficInfo.setCity(trafficInfoObject.getString("city"));
                trafficInfo.setStreet(trafficInfoObject.getString("street"));
                trafficInfo.setLongitude(trafficInfoObject.getDouble("longitude"));
                trafficInfo.setLatitude(trafficInfoObject.getDouble("latitude"));
                trafficInfo.setInfoDetail(trafficInfoObject.getString("infoDetail"));
                String ts = trafficInfoObject.getString("time");
                trafficInfo.setTime(ts);
                listTrafficInfo.add(trafficInfo);
            }
            return listTrafficInfo;  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  	
		return listTrafficInfo;
    }  
	
	/**
	 * Copies every key of each element into a generic map, with values as org.json returns them.
	 * Unlike the other helpers, it catches failures without printing, so a bad reply simply gives
	 * an empty or shortened list.
	 */
	public static List<Map<String, Object>> getListMap(String key, String jsonString){  
		List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
        try {  
            JSONObject jsonObject = new JSONObject(jsonString);  
            JSONArray jsonArray = jsonObject.getJSONArray(key);  
            for (int i = 0; i < jsonArray.length(); i++) {  
                JSONObject j = jsonArray.getJSONObject(i);  
                Map<String,Object> map = new HashMap<String,Object>();  
                Iterator<String> iterator = j.keys(); 
                while(iterator.hasNext()){  
                    String keyjason = iterator.next();  
                    Object jsonValue = j.get(keyjason);  
                    if(jsonValue == null ){  
                        jsonValue = "";  
                    }  
                    map.put(keyjason,jsonValue);  
                }  
                listMap.add(map);
            }  
            return listMap;  
        } catch (Exception e) {  
        }  	
		return listMap;
    }  
	
	
 
    
    /**
     * This helper reads the nested object under the key argument and fails silently, returning an
     * Event whose fields stay unset after the first failed read.
     */
    public static Event getEvent(String key, String jsonString){
    	Event e = new Event();
    	 try {  
             JSONObject jsonObject = new JSONObject(jsonString);  
             JSONObject eventObject = jsonObject.getJSONObject(key);  
             e.setEventId(eventObject.getInt("eventId"));  
             e.setDescription(eventObject.getString("description"));
         } catch (Exception e1) {  
         } 
		return e;
    }
    
    /**
     * Reads eventId and description from each array element; failure behaves as in the other list
     * helpers.
     */
    public static List<Event> getListEvent(String key, String jsonString){
    	List<Event> listEvent = new ArrayList<Event>();
    	 try {  
             JSONObject jsonObject = new JSONObject(jsonString);  
             JSONArray jsonArray = jsonObject.getJSONArray(key);
             for(int i = 0; i< jsonArray.length(); i++){
            	 JSONObject j = jsonArray.getJSONObject(i);
            	 Event e = new Event();
            	 e.setEventId(j.getInt("eventId"));  
                 e.setDescription(j.getString("description"));
                 listEvent.add(e);
             }
         } catch (Exception e) {  
             e.printStackTrace();  
         } 
		return listEvent;
    }
    
    /**
     * The key argument is ignored in favour of "helpinfo". The JSON "id" is stored as the user id.
     */
    public static HelpInfo getHelpInfo(String key, String jsonString){  
		HelpInfo h = new HelpInfo();
        try {  
            JSONObject jsonObject = new JSONObject(jsonString);  
            JSONObject helpInfoObject = jsonObject.getJSONObject("helpinfo");  
            h.setUserId(helpInfoObject.getInt("id"));
            h.setLatitude(helpInfoObject.getDouble("latitude"));
            h.setLongitude(helpInfoObject.getDouble("longitude"));
            h.setHelpInfo(helpInfoObject.getString("helpInfo"));
            h.setTime(helpInfoObject.getString("time"));
        } catch (Exception e) {  
            e.printStackTrace();  
        }  	
		return h;  
    }  
    
    /**
     * This is the parser behind SeekHelpActivity's map list. A null or unparsable reply throws
     * inside the try, so the result is empty.
     */
    public static List<HelpInfo> getListHelpInfo(String key, String jsonString){  
		List<HelpInfo> lh= new ArrayList<HelpInfo>();
        try {  
            JSONObject jsonObject = new JSONObject(jsonString);  
            JSONArray jsonArray = jsonObject.getJSONArray(key);  
            for (int i = 0; i < jsonArray.length(); i++) {
            	JSONObject helpInfoObject = jsonArray.getJSONObject(i);  
                HelpInfo h = new HelpInfo();
                h.setUserId(helpInfoObject.getInt("id"));
                h.setLatitude(helpInfoObject.getDouble("latitude"));
                h.setLongitude(helpInfoObject.getDouble("longitude"));
                // optString gives "" when helpInfo or time is missing, so only a missing or
                // non-numeric id, latitude or longitude stops the loop.
                h.setHelpInfo(helpInfoObject.optString("helpInfo"));
                h.setTime(helpInfoObject.optString("time"));
                lh.add(h);
            }
        } catch (Exception e) {  
            e.printStackTrace();  
        }  	
		return lh;  
    }  
}
