/*
 * Holds a navigation route as an ordered list of Steps with a cursor that only moves forward
 * through nextStep. The step accessors look at the current step, one or two steps ahead, or one
 * behind, and return null when that index is out of range. Origin and destination default to (0,0)
 * and can be copied from MoonSystem.user's latest stored position. startNavigating stamps the
 * start time and raises the navigating flag, and end lowers it after queuing and showing the
 * arrival message.
 */
package uy.cymerel.entities;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;

public class Trip {
	/**
	 * Cursor into steps. nextStep increments it with no bound check, so it can pass steps.size().
	 * After that getCurrentStep returns null and lastStep returns false.
	 */
	private int currentStepIndex = 0;
	private LatLng origin = new LatLng(0.0, 0.0);
	private LatLng destination = new LatLng(0.0, 0.0);
	public Date startedOn;
	private ArrayList<Step> steps = new ArrayList<Step>();
	public boolean navigating;
	
	public Trip() {
		this.currentStepIndex = 0;
		this.navigating = false;
	}
	
	public boolean getNavigating() {
		return this.navigating;
	}
	
	public void startNavigating() {
		this.startedOn = new Date();
		this.navigating = true;
		
	}

	public LatLng getDestination() {
		return this.destination;
	}

	public void setDestination(LatLng destination) {
		this.destination = destination;
	}

	/**
	 * Returns false and keeps the old destination when the user has no stored position yet.
	 */
	public boolean setCurrentAsDestination() {
		boolean getGps = false;
		LatLng currentPosition = MoonSystem.user.getCurrentPosition();
		
		if (currentPosition != null) {
			this.destination = currentPosition;
			getGps = true;
		}
	
		return getGps;
	}

	public boolean setCurrentAsOrigin() {
		boolean getGps = false;
		LatLng currentPosition = MoonSystem.user.getCurrentPosition();
		
		if (currentPosition != null) {
			this.origin = currentPosition;
			getGps = true;
		}
	
		return getGps;
	}

	
	public LatLng getOrigin() {
		return this.origin;
	}

	public void setOrigin(LatLng origin) {
		this.origin = origin;
	}

	public Date getStartedOn() {
		return startedOn;
	}

	public void setStartedOn(Date startedOn) {
		this.startedOn = startedOn;
	}

	public Step getCurrentStep() {
		if (this.currentStepIndex < this.steps.size())
			return this.steps.get(this.currentStepIndex);
		else
			return null;
	}
	
	public Step getNextStep() {
		if (this.currentStepIndex < (this.steps.size()-1))
			return this.steps.get(this.currentStepIndex + 1);
		else
			return null;
	}

	public Step getNextNextStep() {
		// With 5 steps and index 2, 2 < 3 returns step 4. At index 3 the check fails and null is
		// returned.
		if (this.currentStepIndex < (this.steps.size()-2))
			return this.steps.get(this.currentStepIndex + 2);
		else
			return null;
	}

	public Step getPreviousStep() {
		// Null at the first step, since index 0 has no step before it.
		if (this.currentStepIndex != 0 && this.steps.size() > 1)
			return this.steps.get(this.currentStepIndex - 1);
		else
			return null;
	}

	/**
	 * Builds a new list of steps from the cursor to the end. It is empty once the cursor reaches
	 * steps.size().
	 */
	public ArrayList<Step> getStepsLeft() {
		ArrayList<Step> stepsLeft = new ArrayList<Step>();
		
		for (int index = this.currentStepIndex; index < this.steps.size(); index++) {
			stepsLeft.add(this.steps.get(index));
		}
		
		return stepsLeft;
	}

	public void nextStep() {
		this.currentStepIndex++;
	}

	public void setSteps(ArrayList<Step> steps) {
		// A new route starts at its first step.
		this.currentStepIndex = 0;
		this.steps = steps;
	}

	public ArrayList<Step> getSteps() {
		return this.steps;
	}
	
	public boolean lastStep() {
		// With an empty route size()-1 is -1, so this is false even at index 0.
		return (this.currentStepIndex == this.steps.size()-1);
	}
	
	/**
	 * Leaves currentStepIndex and steps untouched. Only the navigating flag changes here.
	 */
	public void end() {
		MoonSystem.kesman.addToQueue(MoonSystem.kesman.LLEGASTE);
		MoonSystem.mapHandler.showMessage("LLEGASTE");
		
		this.navigating = false;
	}
	
}
