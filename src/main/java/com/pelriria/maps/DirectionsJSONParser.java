package com.pelriria.maps;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reads the northeast corner of the route bounds from a directions response in JSON format */
public class DirectionsJSONParser {
	
	
	
	public LatLng latlng;
	/**
	 * Returns the northeast corner of the last route's bounds, or null when the status is not OK
	 * or the response cannot be read.
	 */
	public LatLng parse(JSONObject jObject){
		latlng=null;
		double nelat=0;// northeast lat
		double nelng=0;// northeast lng
		
		try 
	{
		JSONArray jRoutes = jObject.getJSONArray("routes");
		String status         = jObject.get("status").toString();
		
		boolean valid= status.equalsIgnoreCase("OK");
		                  
	   // Taking the bounds of all routes
	   for(int i=0;i<jRoutes.length();i++)
	    {
	       JSONObject jbounds = ((JSONObject)jRoutes.get(i)).getJSONObject("bounds");
	      
		   // Every pass reads the same northeast corner, so only the last route decides the
		   // result.
		   for(int k=0;k<jbounds.length();k++)
		   {
			  
			  
			    nelng = jbounds.getJSONObject("northeast").getDouble("lng");
			   nelat = jbounds.getJSONObject("northeast").getDouble("lat");
			 }

		   }
		latlng=valid? new LatLng(nelat,nelng):null;
	   try {
		   Log.v("latlng", Double.toString(nelat)+" "+Double.toString(nelng));
		   
		 	} catch (Exception e) {
		 		e.printStackTrace();
		 	}
	}
	catch (JSONException e) {
		e.printStackTrace();
          }
   	catch (Exception e) {
	} 
		
	// After an exception this is still null.
	return latlng;   
	 }
    }
