/*
 * Drives the on-map navigation screen for the trip kept in MoonSystem.user, with voice prompts
 * through MoonSystem.kesman. startTrip marks the trip as navigating, places the camera and a
 * destination marker, and sends a directions request; ReadTask downloads the response off the UI
 * thread, ParserTask parses it, and directionsCallback then draws the route and runs processGPS.
 * processGPS moves the trip from step to step by distance and updates the position marker, voice
 * and direction text. Because the tasks and processGPS all read the trip through MoonSystem.user,
 * a trip replaced or cleared while a request is running is what the callback sees.
 */
package uy.cymerel.entities;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import uy.cymerel.elgpsdekesman.R;
import uy.cymerel.elgpsdekesman.RoadMapActivity;

public class MapHandler 
{	
	/**
	 * Fixed shifts in degrees, each about 1.1 m of latitude, added to positions by correctPosition
	 * and drawMarker.
	 */
	public static double LATITUDE_CORRECTION 	= -0.00001;
	public static double LONGITUDE_CORRECTION 	= -0.00001;

	private RoadMapActivity roadmapActivity;	
	private ArrayList<Marker> stepMarkers;
	private Marker myPositionMarker;		
	private Polyline polyline;
	private GoogleMap map;
	
	public MapHandler(GoogleMap map, RoadMapActivity roadmapActivity)
	{	
		this.roadmapActivity = roadmapActivity;		
		this.map = map;		
		this.stepMarkers = new ArrayList<Marker>();
		this.polyline = null;
		this.myPositionMarker = null;		
	}	
	
	/**
	 * Ends the trip once the current position is within 60 (by Geometry.GetDistance) of the
	 * destination, or when the last step ends. Otherwise it starts the current step on first
	 * sight, and when that step has ended it redraws, advances, resets the voice state and
	 * recurses onto the next step. The recursion stops at the first step that has not ended.
	 */
	public void processGPS()
	{
		Trip t = MoonSystem.user.getTrip();
		
		if (t != null && t.getNavigating())
		{
			Step step = t.getCurrentStep();
			
			if (Geometry.GetDistance(MoonSystem.user.getCurrentPosition(), MoonSystem.user.getTrip().getDestination()) > 60)
			{
				if (step != null)
				{					
					// A null start time marks a step not yet begun, so start() runs once per step.
					if (step.getStartedOn() == null)
						step.start();
					
					if (step.ended())
					{
						if (t.lastStep())
							t.end();
						else
						{	
							// The road is redrawn before nextStep, and drawRoad resets the voice
							// state itself; the reset after nextStep still gives the new step
							// cleared flags.
							drawRoad();	
							t.nextStep();							
							MoonSystem.kesman.reset();															
														
							processGPS();
						}
					}
					else
					{														
						putMyPositionMarker();
						
						TextView placeHolder = (TextView) roadmapActivity.findViewById(R.id.directions);
						// Sound goes first so its prompt is queued before the text view is updated
						// for the same step.
						step.soundStep(MoonSystem.kesman);			
						step.displayStep(placeHolder, roadmapActivity, MoonSystem.kesman);	
					}
				}
			}
			else
			{
				t.end();
			}
		}	
	}

	public void setFonts(Activity activity, ArrayList<TextView> textViews, ArrayList<EditText> editTexts)
	{	
	}
	
	/**
	 * Runs on the UI thread after ParserTask. A failed download or parse is only logged and still
	 * ends up here, and with no steps the trip ends. A trip cleared meanwhile is left alone.
	 */
	public void directionsCallback()
	{
		Trip t = MoonSystem.user.getTrip();
		
		if (t != null && t.getSteps().size() > 0)
		{
			drawRoad();
			processGPS();
		}
		else if (t != null)
			t.end();	
	}
	
	private void callDirectionsAPI()
	{
		LatLng origin = MoonSystem.user.getCurrentPosition();
    	LatLng dest = MoonSystem.user.getTrip().getDestination();
    	
    	String originStr = origin.latitude + "," + origin.longitude;
    	String destStr = dest.latitude + "," + dest.longitude;
    	
    	// The Directions API expects departure_time in seconds since the epoch, so the millisecond
    	// clock is divided down, for example 1500 ms becomes 1.
    	long departureTime = TimeUnit.MILLISECONDS.toSeconds(new Date().getTime());
        String url = Config.mapsUrl + "/maps/api/directions/json?origin=(" + originStr + ")&destination=(" + destStr + ")&sensor=true&region=uy&mode=travel&departure_time=" + departureTime + "&key=YOUR_API_KEY";
        
        ReadTask downloadTask = new ReadTask();
        // Runs asynchronously; the result reaches directionsCallback only after both ReadTask and
        // ParserTask finish.
        downloadTask.execute(url);  		
	}
	
	public void putMyPositionMarker()
	{		
		double bearing = MoonSystem.user.getBearing();
		
		// Maps the bearing into 0–360 for inputs of -360 or more; for example, -90 becomes 270 and
		// 450 becomes 90, since Java's % keeps the sign of the left operand.
		float deviceOrientation = (float) ((bearing + 360) % 360);		
		LatLng position = MoonSystem.user.getCurrentPosition();
				
		// The old marker is removed before a new one is added, so only one position marker exists
		// at a time.
		if (myPositionMarker != null)
			myPositionMarker.remove();
				
		myPositionMarker = map.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.pointer)).rotation(270));
		
		// The camera bearing is the device orientation turned 90°; for example, 300 gives 30. It
		// is applied with the current zoom and a 30° tilt.
		float cameraOrientation = (90 + deviceOrientation) % 360;
		
		map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(position, map.getCameraPosition().zoom, 30, cameraOrientation)));		
	}
	
	public LatLng correctPosition(LatLng coord, double bearing)
	{
		LatLng result = coord;
		
		// Chooses the shift by bearing range; for example, 200 falls in 180–270 and moves only the
		// longitude by LONGITUDE_CORRECTION. A bearing of 360 or more returns the coordinate
		// unchanged.
		if (bearing < 90)
			result = new LatLng(result.latitude + LATITUDE_CORRECTION, result.longitude);
		else if (bearing < 180)
			result = new LatLng(result.latitude + LATITUDE_CORRECTION, result.longitude + LONGITUDE_CORRECTION);
		else if (bearing < 270)
			result = new LatLng(result.latitude, result.longitude + LONGITUDE_CORRECTION);
		else if (bearing < 360)
			result = new LatLng(result.latitude + LATITUDE_CORRECTION, result.longitude + LONGITUDE_CORRECTION);		
		
		return result;
	}
	
	public void startTrip()
	{		
		// The trip must exist with a destination and a current position set before this call.
		MoonSystem.user.getTrip().startNavigating();
		
		LatLng origin = MoonSystem.user.getCurrentPosition();
    	LatLng dest = MoonSystem.user.getTrip().getDestination();
    	
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(origin, 15));
		map.addMarker(new MarkerOptions().title("Destino").position(dest));
		
		callDirectionsAPI();	
	}	
	
	public void drawRoad()
	{
		MoonSystem.kesman.reset();
		
		Trip trip = MoonSystem.user.getTrip();
    	
		if (trip != null)
		{		
			// Removed markers stay in stepMarkers, and new ones are appended below.
			for (Marker m : stepMarkers)
	    		m.remove();
	    	
	    	if (polyline != null)
	    		polyline.remove();   	
			
			PolylineOptions rectLine = new PolylineOptions();          
          	int stepNumber = 0;          	
          	
          	ArrayList<Step> stepsLeft = MoonSystem.user.getTrip().getStepsLeft();
          	
          	for (Step step : stepsLeft)  
          	{
          		stepNumber++;
          		
          		stepMarkers.add(map.addMarker(new MarkerOptions().title("Step " + stepNumber).position(step.getOrigin()).snippet(step.getInstruction()).icon(BitmapDescriptorFactory.fromResource(R.drawable.circle))));
          		
          		ArrayList<LatLng> poly = step.getPolyline();
          		rectLine.addAll(poly);          		
          	}          	
          	
          	rectLine.width(2);
          	rectLine.color(Color.BLUE);
            polyline = map.addPolyline(rectLine);   	
		}		
	}	
	
	public void showMessage(String message)
	{		
    	TextView directions = (TextView) roadmapActivity.findViewById(R.id.directions);
    	directions.setText(message);	
	}	
	
	public Marker drawMarker(LatLng input, int ID)
	{
		Marker result;
		// Shifts both coordinates by the correction constants; ID 1 to 4 picks the icon, and any
		// other ID uses the same icon as 2.
		LatLng position = new LatLng(input.latitude + LATITUDE_CORRECTION, input.longitude + LONGITUDE_CORRECTION);
		
		switch (ID)
		{
			case 1: result = map.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.pointer)).rotation(270)); break; 
			case 2: result = map.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.pointer2)).rotation(270)); break; 
			case 3: result = map.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.pointer3)).rotation(270)); break; 
			case 4: result = map.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.pointer4)).rotation(270)); break;
			default: result = map.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.pointer2)).rotation(270)); break;
		}
		
		return result;
	}
	
	private class ReadTask extends AsyncTask<String, Void , String> 	
	{
		@Override  
        protected String doInBackground(String... url) 			
		{      
            	// On any download error the exception is only logged and the empty string is
            	// passed on to ParserTask.
            	String data = "";                     
    
            	try 
            	{        
            		HttpConnection http = new HttpConnection();  
                	data = http.readUrl(url[0]);
            	} 
            	catch (Exception e) 
            	{  
	            	Log.d("Background Task", e.toString());  
            	}  
            	
            	return data;  
		}  
            
		@Override  
		protected void onPostExecute(String result) 			
		{ 
			// onPostExecute runs on the UI thread, so starting the next task from here keeps the
			// two stages in order.
			super.onPostExecute(result);              
			
			ParserTask parserTask = new ParserTask();              
			parserTask.execute(result);
		}     
	}	
	
	private class ParserTask extends AsyncTask<String, Integer, String> 
	{              
		@Override  
		protected String doInBackground(String... jsonData) 
		{  
			JSONObject jObject;  
			
			try 
			{  
				// An empty or malformed response throws here and is printed; the task still
				// returns "OK", so directionsCallback runs either way.
				jObject = new JSONObject(jsonData[0]);                  
				// The return value of parse is not used; directionsCallback reads the steps back
				// from the trip.
				new PathJSONParser().parse(jObject);  
			} 
			catch (Exception e) 
			{  
				e.printStackTrace();  
			}
			
			return "OK";
		}  
        
		@Override  
		protected void onPostExecute(String result) 
		{              
			// Runs on the UI thread, which the map and view calls in directionsCallback need.
			directionsCallback();
		}     
	} 
}
