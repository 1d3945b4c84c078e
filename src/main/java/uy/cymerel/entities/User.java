/*
 * Keeps the driver's accepted GPS fixes and a parallel list of adjusted map positions. While the
 * trip is navigating, it advances the trip's current step and snaps positions onto the route.
 * addLocation is the entry point and runs the steps in this order: accuracy filter, bearing
 * update, step change, snap, speed projection, second snap, then metres added to the current step.
 * Because positions stores the adjusted points, getCurrentPosition and the distance methods work
 * from snapped, projected points rather than raw GPS coordinates.
 */
package uy.cymerel.entities;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Date;

// Clase que representa al conductor

public class User {
	/**
	 * Accepted fixes, appended in addLocation together with the matching entry in positions.
	 */
	public ArrayList<Location> locations = new ArrayList<Location>();
	public ArrayList<LatLng> positions = new ArrayList<LatLng>();
	private Trip trip;
	private String configEmail;
	private String currentEmail;
	private String configImei;
	private String currentImei;
	/**
	 * Wall-clock milliseconds of the last accepted fix. 0.0 means none yet, and addLocation then
	 * skips the speed projection.
	 */
	private double lastProcessTime;
	/**
	 * Set by magnetPosition to the distance to the nearest densified route point, even when no
	 * snap happens.
	 */
	private double distanceToPolyline;
	private Marker auxMarker1;
	private Marker auxMarker2;
	/**
	 * Kept in the frame Geometry.GetBearing returns. Callers add 90 before Geometry.Move, as
	 * magnetPosition does.
	 */
	private double bearing;
	
	public void reset() {
		this.trip = null;
		this.locations = new ArrayList<Location>();
		this.lastProcessTime = 0.0;
		this.distanceToPolyline = 0.0;
	}
	
	public double getDistanceToPolyline() {
		return this.distanceToPolyline;
	}

	public void setDistanceToPolyline(double distance) {
		this.distanceToPolyline = distance;
	}
	
	public User() {
		this.locations = new ArrayList<Location>();
		this.trip = null;
		this.currentEmail = "";
		this.currentImei = "";
	
		this.lastProcessTime = 0.0;
		this.distanceToPolyline = 0.0;

		this.auxMarker1 = null;
		this.auxMarker2 = null;
	}
	
	public void setTrip(Trip trip) {
		this.trip = trip;
	}
	
	public Trip getTrip() {
		return this.trip;
	}
	
	public void setLastProcessTime(double milliseconds) {
		this.lastProcessTime = milliseconds;
	}

	public double getLastProcessTime() {
		return this.lastProcessTime;
	}
	
	public double getBearing() {
		return this.bearing;
	}
	
	/**
	 * Needs more than 10 fixes and scans from newest to oldest, never reaching index 0. Any fix
	 * faster than 1 ends the scan with false. Reaching a fix older than 19000 ms first gives true,
	 * for example when the three newest fixes have speeds of 0.5 and the third is 20 s old.
	 */
	public boolean getStopped() {
		boolean stopped = false;
		int last = 10;
		double now = new Date().getTime();
		
		if (this.locations.size() > last) {
			for (int i = this.locations.size()-1; (!stopped && i > 0); i--) {
				Location loc = this.locations.get(i);
	
				if (loc.getSpeed() > 1)
					break;

				if ((now - loc.getTime()) > 19000)
					stopped = true;
			}
		}
		
		return stopped;
	}

	public void setBearing(Location location, LatLng position) {
		// A GPS bearing of exactly 0.0 counts as missing. If no stored point lies more than 10
		// away, the previous bearing is kept.
		if (location.getBearing() == 0.0) {
			// Sin rumbo del GPS: se calcula desde la última posición a más de 10 m
			if (this.positions.size() > 0) {
				boolean found = false;

				for (int i = this.positions.size()-1; (!found && i > 0); i--) {
					LatLng last = this.positions.get(i);
					
					double distance = Geometry.GetDistance(last, position);
					
					if (distance > 10) {
						this.bearing = Geometry.GetBearing(last, position);
						found = true;
					}
				}
	
			}
		}
		else {
			// A GPS bearing of 45 becomes -45, then (315) % 360 = 315.
			double bearing = location.getBearing() - 90;
			bearing = (bearing + 360) % 360;
			
			this.bearing = bearing;
		}

	}
	
	public boolean addLocation(Location location) {
		boolean navigating = false;
		double lastProcessTime = this.getLastProcessTime();
		double now = new Date().getTime();
		double timeSinceLastProcess = now - lastProcessTime;
		double locationTimeInRelationToNow = now - location.getTime();
		
		
		// Fixes less accurate than this are only recorded when the list is empty. Rejected fixes
		// still reach the staleness check below.
		if (location.getAccuracy() < 25 || this.locations.size() == 0) {
			this.setLastProcessTime(now);
			LatLng position = new LatLng(location.getLatitude(), location.getLongitude());

			if (this.trip != null && this.trip.navigating) {
				this.setBearing(location, position);
				// The step check runs before snapping so that magnetPosition snaps against the
				// step that is current now.
				this.checkCurrentStep(position);
				position = this.magnetPosition(position);
				
				double speed = location.getSpeed();
				// Location.getSpeed is in metres per second, so this projects about four seconds
				// ahead: 12.5 m/s gives 50. The result is snapped again.
				double meters = 4 * speed;

				// Adelanto la posición según la velocidad
				if (lastProcessTime != 0.0) {
					position = Geometry.Move(position, (this.bearing + 90 + 360) % 360, meters);
					position = this.magnetPosition(position);
				}
				
				Step currentStep = this.getTrip().getCurrentStep();
				
				if (currentStep != null) {
					// Read before the new position is appended, so the metres added are between
					// consecutive adjusted positions.
					LatLng lastPosition = this.getCurrentPosition();
					
					if (lastPosition != null) {
						double distance = Math.abs(Geometry.GetDistance(lastPosition, position));
		        		currentStep.addMetersTravelled(distance);
					}
				}
			}
		
			this.locations.add(location);
			this.positions.add(position);
		}

		if (this.locations.size() > 0) {
			if (this.trip != null && this.trip.navigating) {
				// A fix more than 5000 ms old shows the searching message. Only a fresh fix while
				// navigating returns true.
				if (locationTimeInRelationToNow > 5000) {
					MoonSystem.mapHandler.showMessage("BUSCANDO SE\u00d1AL DE GPS");
				}
				else {
					navigating = true;
				}
			}
		}
		
		return navigating;
	}
	
	/**
	 * Densifies the current step's polyline with 20 evenly spaced points per segment and adds a
	 * connector leg from the previous step, or from the trip origin, to this step's origin. It
	 * then takes the nearest of those points. For example, a 200-long segment gives a point about
	 * every 10. The position is replaced only when that nearest point is under 100 away.
	 */
	public LatLng magnetPosition(LatLng position) {
		Trip trip = MoonSystem.user.getTrip();
		
		if (trip != null) {
			ArrayList<LatLng> road = new ArrayList<LatLng>();
			
			Step currentStep = MoonSystem.user.getTrip().getCurrentStep();
			
			if (currentStep != null) {
				road = currentStep.getPolyline();
				
				
				ArrayList<LatLng> auxRoad = new ArrayList<LatLng>();
				
				for (int index = 0; index < road.size()-1; index++) {
					LatLng polPoint = road.get(index);
					auxRoad.add(polPoint);

					LatLng nextPolPoint = road.get(index + 1);
					double bearing = Geometry.GetBearing(polPoint, nextPolPoint);
					bearing = (bearing + 90 + 360) % 360;
					
					double distanceToNextPoint = Geometry.GetDistance(polPoint, nextPolPoint);
					int cuts = 20;

					LatLng lastPoint = polPoint;
					
					for (int j = 0; j < cuts; j++) {
						lastPoint = Geometry.Move(lastPoint, bearing, distanceToNextPoint / cuts);
						auxRoad.add(lastPoint);
					}
					
				}

				Step previousStep = MoonSystem.user.getTrip().getPreviousStep();
				
				if (previousStep != null) {
					ArrayList<LatLng> previousStepRoad = previousStep.getPolyline();
					LatLng finalPreviousPoint = new LatLng(0.0, 0.0);
					
					if (previousStepRoad.size() > 1) {
						// Uses the previous polyline's second-to-last point as the start of the
						// connector leg.
						finalPreviousPoint = previousStepRoad.get(previousStepRoad.size()-2);
					}
					else {
						finalPreviousPoint = previousStep.getOrigin();
					}

					
					LatLng currentStepPoint = currentStep.getOrigin();
					
					double bearing = Geometry.GetBearing(finalPreviousPoint, currentStepPoint);
					bearing = (bearing + 90 + 360) % 360;
					
					double distanceToNextPoint = Geometry.GetDistance(finalPreviousPoint, currentStepPoint);
					int cuts = 20;

					LatLng lastPoint = finalPreviousPoint;
					auxRoad.add(finalPreviousPoint);
					
					for (int j = 0; j < cuts; j++) {
						lastPoint = Geometry.Move(lastPoint, bearing, distanceToNextPoint / cuts);
						auxRoad.add(lastPoint);
					}
					
				}
				else {
					// Agrego puntos entre el origen del viaje y el origen del primer step
					LatLng finalPreviousPoint = MoonSystem.user.getTrip().getOrigin();
					LatLng currentStepPoint = currentStep.getOrigin();
					
					double bearing = Geometry.GetBearing(finalPreviousPoint, currentStepPoint);
					bearing = (bearing + 90 + 360) % 360;
					
					double distanceToNextPoint = Geometry.GetDistance(finalPreviousPoint, currentStepPoint);
					int cuts = 20;

					LatLng lastPoint = finalPreviousPoint;
					auxRoad.add(finalPreviousPoint);
					
					for (int j = 0; j < cuts; j++) {
						lastPoint = Geometry.Move(lastPoint, bearing, distanceToNextPoint / cuts);
						auxRoad.add(lastPoint);
					}

				}

				// The loop only adds segment start points, so the final vertex is added here.
				auxRoad.add(road.get(road.size()-1));
				
				road = auxRoad;
				
				LatLng resLoc = new LatLng(position.latitude, position.longitude);
				// If nothing is closer than this start value, the position is kept and 9999 is
				// recorded.
				double minDistanceToPolyline = 9999;

				
				// Busco el punto de la polilínea más cercano
				for (LatLng roadPoint: road) {
					double distanceToPolyline = Geometry.GetDistance(position, roadPoint);
					if (distanceToPolyline < minDistanceToPolyline) {
						minDistanceToPolyline = distanceToPolyline;
						resLoc = roadPoint;
					}
				}
				
				
				
				if (minDistanceToPolyline < 100) {
					position = resLoc;
				}
				
				this.distanceToPolyline = minDistanceToPolyline;
			}
		}
		
		return position;
	
	}

	/**
	 * Advances when the next step's destination is closer than the current step's polyline. It
	 * advances twice when the step after that has a polyline at least as close as that
	 * destination, unless the destination is within 20. For example, a destination 50 away with
	 * the step after at 30 skips a step. At 15 away it does not. Without a next step the distance
	 * stays -1 and nothing moves.
	 */
	public void checkCurrentStep(LatLng position) {
		boolean moveToNextStep = false;
		boolean skipNextStep = false;
		
		Trip trip = this.getTrip();
		
		if (trip != null) {
			if (trip.navigating) {
					
				Step currentStep = trip.getCurrentStep();
				Step nextStep = trip.getNextStep();
				Step nextNextStep = trip.getNextNextStep();
				
				double distanceToNextStepDestination = -1;
				
				// Veo si corresponde cambiar al siguiente step
				if (nextStep != null) {
					// Veo si estoy más cerca del siguiente step
					double distanceToCurrentStepPolyline = currentStep.getDistanceToPolyline(position);
					
					distanceToNextStepDestination = Geometry.GetDistance(position, nextStep.getDestination());

					if (distanceToNextStepDestination < distanceToCurrentStepPolyline)
						moveToNextStep = true;
					else
						moveToNextStep = false;
				}
	
				if (nextNextStep != null) {
					
					double distanceToNextNextStepPolyline = nextNextStep.getDistanceToPolyline(position);
		
					if (distanceToNextNextStepPolyline > distanceToNextStepDestination || distanceToNextStepDestination <= 20)
						skipNextStep = false;
					else
						skipNextStep = true;
				}
				
				if (moveToNextStep) {
					trip.nextStep();
					if (skipNextStep) {
						trip.nextStep();
					}
					
					// Redraws the route only after the current step changes.
					MoonSystem.mapHandler.drawRoad();
				}
			}
		}
	}
	
	public Location getLastLocation() {
		return this.locations.size() > 0 ? this.locations.get(this.locations.size()-1) : null;
	}
	
	public LatLng getCurrentPosition() {
		return this.positions.size() > 0 ? this.positions.get(this.positions.size()-1) : null;
	}
	
	public LatLng getPreviousPosition() {
		return this.positions.size() > 1 ? this.positions.get(this.positions.size()-2) : null;
	}

	/**
	 * Straight-line distance from the adjusted current position to the trip's final destination.
	 * It is 0.0 when there is no trip or no position.
	 */
	public double getDistanceToNextDestination() {
		double distance = 0.0;
		
		if (this.trip != null) {
			if (this.positions.size() > 0) {
				LatLng currentPosition = this.getCurrentPosition();
				LatLng destination = this.trip.getDestination();
				
				distance = Geometry.GetDistance(currentPosition, destination);
			}
		}
		
		return distance;
	}

	public void setCurrentEmail(String email) {
		this.currentEmail = email;
	}
	
	public String getCurrentEmail() {
		return this.currentEmail;
	}
	
	public void setCurrentImei(String imei) {
		this.currentImei = imei;
	}
	
	public String getCurrentImei() {
		return this.currentImei;
	}
	
	public void setConfigEmail(String email) {
		this.configEmail = email;
	}
	
	public String getConfigEmail() {
		return this.configEmail;
	}

	public void setConfigImei(String imei) {
		this.configImei = imei;
	}
	
	public String getConfigImei() {
		return this.configImei;
	}
}
