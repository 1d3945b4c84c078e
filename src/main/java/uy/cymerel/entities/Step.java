/*
 * Holds one leg of a route: its endpoints, a text instruction and the polyline points. The leg is
 * classified once through StepTypes, and that type picks how the leg is judged finished, shown and
 * spoken. Progress checks read the position and bearing of the shared MoonSystem.user. Voice
 * output goes into a Kesman queue, and one-shot flags on that Kesman stop a clip from repeating.
 * displayStep rebuilds the trip when the user drifts 100 or more from the leg. start() must run
 * before isStopped, isSlow or getSpeed, because each of them reads startedOn.
 */
package uy.cymerel.entities;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import uy.cymerel.elgpsdekesman.RoadMapActivity;

public class Step {

	private LatLng origin;
	private LatLng destination;
	private String instruction;
	/**
	 * Ordered route points; the bearing helpers and getDistanceToPolyline read them by position.
	 */
	private ArrayList<LatLng> polyline;
	/**
	 * Set to true by turnEnded or uTurnEnded once the user's bearing matches the turn; after that,
	 * ended, displayStep and soundStep treat the leg like a plain continue.
	 */
	public boolean turned;
	public boolean reached;

	/**
	 * Remaining distance captured on the first isStopped call; zero means no baseline yet, and
	 * isSlow measures progress against it.
	 */
	private double metersTotal;
	/**
	 * Sum of addMetersTravelled calls; getSpeed divides it by the time elapsed since start().
	 */
	private double metersTravelled;

	private int type;
	
	private Date startedOn;
	
	/**
	 * Position of the leg in its trip; on index 0, soundContinue never warns about being stopped
	 * or slow.
	 */
	private int index;
	
	public Step(LatLng origin, LatLng destination, String instruction,
			ArrayList<LatLng> polyline, int index) {

		this.origin = origin;
		this.destination = destination;
		this.instruction = instruction;
		this.polyline = polyline;

		this.turned = false;
		this.reached = false;
		this.metersTotal = 0D;
		this.metersTravelled = 0D;
		
		// StepTypes.getType reads both instruction and turned, so both are assigned above. turned
		// is false here, which lets the TURN branch there match any instruction that reaches it
		// with TURN in it.
		this.type = StepTypes.getType(this);
		
		this.startedOn = null;
		
		this.index = index;
	}


	public Date getStartedOn(){
		return startedOn;
	}

	/**
	 * Starts or restarts the clock that isStopped, isSlow and getSpeed measure from.
	 */
	public void start() {
		startedOn = new Date();
	}


	public boolean getTurned() {
		return turned;
	}

	public void setTurned(boolean turned) {
		this.turned = turned;
	}

	

	public LatLng getOrigin() {
		return origin;
	}

	public void setOrigin(LatLng origin) {
		this.origin = origin;
	}

	public LatLng getDestination() {
		return destination;
	}

	public void setDestination(LatLng destination) {
		this.destination = destination;
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public ArrayList<LatLng> getPolyline() {
		return polyline;
	}

	public void setPolyline(ArrayList<LatLng> polyline) {
		this.polyline = polyline;
	}

	
	/**
	 * Bearing of the first segment; it returns 0 with fewer than two points, which reads the same
	 * as a bearing of 0.
	 */
	public double getFirstBearing() {
		
		double bearing = 0D;
		ArrayList<LatLng> polyline = getPolyline();
		if (polyline.size() > 1) {
			LatLng point1 = polyline.get(0);
			LatLng point2 = polyline.get(1);
			bearing = Geometry.GetBearing(point1, point2);
		}
		return bearing;
	}
	
	/**
	 * Bearing of the second segment (points 1 to 2); it needs at least three points and returns 0
	 * otherwise.
	 */
	public double getSecondBearing() {
		
		double bearing = 0D;
		ArrayList<LatLng> polyline = getPolyline();
		if (polyline.size() > 2) {
			LatLng point1 = polyline.get(1);
			LatLng point2 = polyline.get(2);
			bearing = Geometry.GetBearing(point1, point2);
		}
		return bearing;
	}
	
	/**
	 * Bearing of the final segment, not a turn angle; it returns 0 with fewer than two points.
	 */
	public double getLastAngle(){
		
		double bearing = 0D;
		ArrayList<LatLng> polyline = getPolyline();
		if (polyline.size() > 1){
			LatLng point1 = polyline.get(polyline.size() - 2);
			LatLng point2 = polyline.get(polyline.size() - 1);
			bearing = Geometry.GetBearing(point1, point2);
		}
		return bearing;
	}
	
	public int getType(){
		return type;
	}

	
	/**
	 * The first call with a non-zero metersTotal... rather, while metersTotal is zero, the call
	 * only records meters as the baseline and returns false. Later calls return true once more
	 * than 20 seconds have passed since start() and progress is below 20. Example: baseline 500,
	 * then 25 s later meters 490 gives 10 < 20, so true. A first reading of 0 leaves the baseline
	 * unset.
	 */
	public boolean isStopped(double meters){

		
		if (metersTotal != 0) {
			Date now = new Date();
			long milliseconds = (now.getTime() - startedOn.getTime());
			if (TimeUnit.MILLISECONDS.toSeconds(milliseconds) > 20) {
				if (metersTotal - meters < 20) {
					return true;
				}
			}
		}
		else{
			metersTotal = meters;
		}
		return false;
	}

	/**
	 * Uses the baseline from isStopped. After more than 20 s, an average progress below 10 per
	 * second counts as slow. Example: baseline 1000, 30 s, meters 800 gives 200 / 30 ≈ 6.7, so
	 * true. Zero progress returns false and is left to isStopped. Because seconds is above 20, the
	 * division never divides by zero.
	 */
	public boolean isSlow(double meters) {
		
		Date now = new Date();
		long milliseconds = (now.getTime() - startedOn.getTime());
		long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds);
		if (seconds > 20) {
			if (metersTotal - meters != 0) {
				if ((metersTotal - meters) / seconds < 10) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Approximates the distance to the leg by sampling points and taking the nearest one. The
	 * samples are the origin, the destination, each polyline vertex except the last, and 20 points
	 * walked from each such vertex.
	 */
	public double getDistanceToPolyline(LatLng position){
		
		ArrayList<LatLng> polyline = getPolyline();
		ArrayList<LatLng> pointDivisions = new ArrayList<LatLng>();
		pointDivisions.add(getOrigin());
		pointDivisions.add(getDestination());
		
		// With an empty polyline, size() - 1 is -1, so no sample is added and only the origin and
		// destination are checked.
		for (int i = 0; i < polyline.size() - 1; i ++){
			LatLng point1 = polyline.get(i);
			pointDivisions.add(point1);
			LatLng point2 = polyline.get(i + 1);
			double bearing = (Geometry.GetBearing(point1, point2) + 90 + 360) % 360;
			double distance = Geometry.GetDistance(point1, point2);
			// Each of the 20 moves covers one twentieth of the segment length on the bearing
			// computed above, and each starts from the previous sample.
			for (int k = 0; k < 20; k ++){
				LatLng divisionPoint = Geometry.Move(point1, bearing, distance / 20);	
				pointDivisions.add(divisionPoint);
				point1 = divisionPoint;
			}
		}
		
		// Starting at 9999 caps the result: if every sample is farther away, 9999 is returned.
		double minDistance = 9999D;
		for (LatLng divisionPoint:pointDivisions){
			double distanceToDivisionPoint = Geometry.GetDistance(position, divisionPoint);
			if (distanceToDivisionPoint < minDistance){
				minDistance = distanceToDivisionPoint;
			}
		}
		
		return minDistance;
	}
	
	public void addMetersTravelled(double meters){
		metersTravelled += meters;
	}
	
	/**
	 * dTime is in milliseconds, so 1000 * metersTravelled / dTime gives distance per second.
	 * Example: 300 over 30000 ms gives 10. For the first 20 s it returns 20, which stays above the
	 * threshold of 7 in soundContinue, so no slow warning fires early.
	 */
	public double getSpeed(){
		double nowTime = new Date().getTime();
		double startedOnTime = startedOn.getTime();
		double dTime = nowTime - startedOnTime;
		if (dTime > 20000){
			return (1000 * metersTravelled / dTime);
		}
		else{
			return 20;
		}
	}
	
	/**
	 * For turn-type and U-turn legs that have not turned yet, the leg ends only when the bearing
	 * matches and the destination is close. The && short-circuits, so continueEnded runs only
	 * after a match. turnEnded and uTurnEnded set turned as a side effect, so once a turn matches,
	 * later calls test only the distance. Codes outside the listed cases fall to default.
	 */
	public boolean ended(){
		boolean result = true;
		
		switch (this.type){
		case StepTypes.CONTINUE:
		case StepTypes.UNKNOWN:
		case StepTypes.ROUNDABOUT:
			result = continueEnded();
			break;
		case StepTypes.HEAD:
		case StepTypes.TURN:
		case StepTypes.TAKE_THE_1ST:
		case StepTypes.TAKE_THE_2ND:
		case StepTypes.TURN_ONTO:
		case StepTypes.TAKE_THE:
			if (!turned){
				if (!(turnEnded() && continueEnded())){
					result = false;
				}
			}
			else{
				result = continueEnded();
			}
			break;
		case StepTypes.UTURN:
			if (!turned){
				if (!(uTurnEnded() && continueEnded())){
					result = false;
				}
			}
			else{
				result = continueEnded();
			}
			break;
		default:
			result = continueEnded();
			break;
		}
		
		return result;
	}

	
	/**
	 * True when the user's current position is within 60 of this leg's destination, as measured by
	 * Geometry.GetDistance.
	 */
	private boolean continueEnded(){

		// Reached the end of the step
		
		LatLng destination = getDestination();
		double distance = Geometry.GetDistance(MoonSystem.user.getCurrentPosition(), destination);
		boolean result = false;
		if (distance <= 60){
			result = true;
		}
		
		return result;
	}
	
	
	/**
	 * Tolerance is under 35 degrees either way. Example: target 10 and user 350 give (10 - 350 +
	 * 540) % 360 - 180 = 20, so turned is set.
	 */
	private boolean turnEnded(){

		// Compares user angle to the direction of the second point in the polyline
		// to detect if u start the turn
		
		boolean result = true;
		
		double targetAngle = getFirstBearing();
		double myAngle = MoonSystem.user.getBearing();
		
		// The difference is taken the short way round, so 355 and 5 are 10 apart.
		if (Math.abs((targetAngle - myAngle + 540) % 360 - 180) < 35){
			setTurned(true);
		}
		else{
			result = false;
		}
		
		return result;
	}
	
/**
 * Same test as turnEnded, but against the second-segment bearing; with fewer than three points the
 * target is 0.
 */
private boolean uTurnEnded(){

		// Compares user angle to the direction from the second to the third point in the polyline
		// to detect if u start the turn
		
		boolean result = true;
		
		double targetAngle = getSecondBearing();
		double myAngle = MoonSystem.user.getBearing();
		
		if (Math.abs((targetAngle - myAngle + 540) % 360 - 180) < 35){
			setTurned(true);
		}
		else{
			result = false;
		}
		
		return result;
	}
	
	/**
	 * meters is measured to the destination of the trip's current step, not of this object. Text
	 * is chosen from the type only while the sampled distance to this leg stays below 100. A type
	 * outside the switch leaves the text empty.
	 */
	public void displayStep(TextView directionsContainer, RoadMapActivity roadMapActivity, Kesman kesman){
		
		String screenResult = "";
		
		Step nextStep = MoonSystem.user.getTrip().getNextStep();
		LatLng currentPosition = MoonSystem.user.getCurrentPosition();
		LatLng stepDestination = MoonSystem.user.getTrip().getCurrentStep().getDestination();
		double meters = Geometry.GetDistance(currentPosition, stepDestination);
		
		if (getDistanceToPolyline(currentPosition) < 100){
			
			switch (getType()){
			case StepTypes.UNKNOWN:
				screenResult = displayContinue(meters, nextStep);
				
				break;
			case StepTypes.HEAD:
				
				// The heading text shows only until soundHeading sets kesman.saidOrientation;
				// after that the continue text replaces it, so the order in which soundStep and
				// displayStep run decides what appears.
				if (!turned){
					if (!kesman.saidOrientation){
						screenResult = displayHeading(meters, nextStep);
					}
					else{
						screenResult = displayContinue(meters, nextStep);
					}
				}
				else{
					screenResult = displayContinue(meters, nextStep);
				}
				
				break;
			
			case StepTypes.CONTINUE:
				screenResult = displayContinue(meters, nextStep);
				
				break;
			case StepTypes.TURN:
			case StepTypes.TAKE_THE_1ST:
			case StepTypes.TAKE_THE_2ND:
			case StepTypes.TURN_ONTO:
			case StepTypes.TAKE_THE:
				
				if (!turned){
					screenResult = displayTurn(meters, nextStep);
				}
				else{
					screenResult = displayContinue(meters, nextStep);
				}
				
				break;
			case StepTypes.ROUNDABOUT:
				
				screenResult = displayRoundabout(meters, nextStep);
				
				break;
			case StepTypes.UTURN:
				
				if (!turned){
					screenResult = displayUTurn(meters, nextStep);
				}
				else{
					screenResult = displayContinue(meters, nextStep);
				}
				
				break;	
			}
		}
		else{
			
			// Recalculate trip
			
			screenResult = "RECALCULANDO";
			directionsContainer.setText(screenResult);
			
			// The replacement trip starts from the current position and keeps the old destination;
			// the distance to the polyline is reset to 0 before the route is requested again.
			kesman.addToQueue(kesman.RECALCULANDO);
			
			Trip trip = new Trip();
			trip.setCurrentAsOrigin();
			trip.setDestination(MoonSystem.user.getTrip().getDestination());
			MoonSystem.user.setTrip(trip);
			MoonSystem.user.setDistanceToPolyline(0D);
			// No wait here: until the new route arrives the trip has no step, so processGPS
			// shows nothing over this text.
			MoonSystem.mapHandler.startTrip();
		}
		directionsContainer.setText(screenResult);
	}


	/**
	 * Compound directions are tested before single ones because "SOUTHEAST" also contains "SOUTH"
	 * and "EAST". With no match the orientation word stays empty.
	 */
	private String displayHeading(double meters, Step nextStep){
		
		String orientation = "";
		
		String instruction = getInstruction().toUpperCase();
		if (instruction.contains("SOUTHEAST")){
			orientation = "sureste";
		}
		else if (instruction.contains("NORTHEAST")){
			orientation = "noreste";
		}
		else if (instruction.contains("SOUTHWEST")){
			orientation = "suroeste";
		}
		else if (instruction.contains("NORTHWEST")){
			orientation = "noroeste";
		}
		else if (instruction.contains("SOUTH")){
			orientation = "sur";
		}
		else if (instruction.contains("NORTH")){
			orientation = "norte";
		}
		else if (instruction.contains("EAST")){
			orientation = "este";
		}
		else if (instruction.contains("WEST")){
			orientation = "oeste";
		}
		
		return "Dirigite al " + orientation + ".";
	}
	
	/**
	 * A null nextStep marks the last leg, so the destination phrase is appended instead. A
	 * turn-type next step without LEFT is treated as right. Next-step types outside the switch,
	 * such as HEAD or UNKNOWN, append nothing.
	 */
	private String displayContinue(double meters, Step nextStep) {
		
		int metersInt = (int) meters;

		String result = "Seguí " + metersInt + " metros";
		
		if (nextStep != null){
			String nextStepInstruction = nextStep.getInstruction().toUpperCase();
			switch (nextStep.getType()) {
				case StepTypes.CONTINUE:
					result += " y seguí derechito nomás.";
					break;
				case StepTypes.TURN:
				case StepTypes.TAKE_THE_1ST:
				case StepTypes.TAKE_THE_2ND:
				case StepTypes.TURN_ONTO:
				case StepTypes.TAKE_THE:
					if (nextStepInstruction.contains("LEFT")) {
						result += " y doblá a la izquierda.";
					}
					else{
						result += " y doblá a la derecha.";
					}
					break;
				case StepTypes.ROUNDABOUT:
					result += " y entrá en la rotonda.";
					break;
				case StepTypes.UTURN:
					result += " y hacé una vuelta en U.";
					break;
			}
		}
		else{
			result += displayCheckDestination(nextStep, meters);
		}
		
		return result;
	}
	
	private  String displayTurn(double meters, Step nextStep){

		String result = "Doblá a la ";
		
		String instruction = getInstruction().toUpperCase();
		
		// LEFT is tested first, so an instruction naming both sides reads as left.
		if (instruction.contains("LEFT")){
			result += "izquierda";
		}
		else if (instruction.contains("RIGHT")){
			result += "derecha";
		}
		
		if (nextStep == null) {
			result += displayCheckDestination(nextStep, meters);
		}
		else{
			result += ".";
		}
		
		return result;
	}

	private  String displayRoundabout(double meters, Step nextStep){

		String result = "En la rotonda salí por la";
		
		String instruction = getInstruction().toUpperCase();
		
		// Only exits one to five are named; any other exit appends no ordinal.
		if (instruction.contains("1ST")){
			result += " primera";
		}
		else if (instruction.contains("2ND")){
			result += " segunda";
		}
		else if (instruction.contains("3RD")){
			result += " tercera";
		}
		else if (instruction.contains("4TH")){
			result += " cuarta";
		}
		else if (instruction.contains("5TH")){
			result += " quinta";
		}
		
		if (nextStep == null) {
			result += displayCheckDestination(nextStep, meters);
		}
		else{
			result += ".";
		}
		
		return result;
	}
	
	private  String displayUTurn(double meters, Step nextStep){

		String result = "Hacé una vuelta en U";
		
		if (nextStep == null) {
			result += displayCheckDestination(nextStep, meters);
		}
		else{
			result += ".";
		}
		
		return result;
	}
	
	
	
	
	/**
	 * Builds the closing phrase from this leg's own instruction. "DESTINATION WILL BE" with
	 * neither LEFT nor RIGHT yields an empty string; nextStep and meters do not affect the result.
	 */
	private  String displayCheckDestination(Step nextStep, double meters){
		
		String result = "";
		
		String instruction = getInstruction().toUpperCase();
		if (instruction.contains("DESTINATION WILL BE")){
			if (instruction.contains("LEFT")){
				result += " y tu destino estará a mano izquierda.";
			}
			else if (instruction.contains("RIGHT")){
				result += " y tu destino estará a mano derecha.";
			}
		}
		else{
			result += " y encontrá tu destino.";
		}

		return result;
	}

	
	
	/**
	 * Queues voice clips with the same type dispatch as displayStep. It measures off-route
	 * distance with GetDistanceToArrayOfPoints on the raw polyline, and when off route it queues
	 * nothing, because displayStep handles recalculation.
	 */
	public void soundStep(Kesman kesman){
		
		Step nextStep = MoonSystem.user.getTrip().getNextStep();
		LatLng currentPosition = MoonSystem.user.getCurrentPosition();
		LatLng stepDestination = MoonSystem.user.getTrip().getCurrentStep().getDestination();
		double meters = Geometry.GetDistance(currentPosition, stepDestination);

		if (Geometry.GetDistanceToArrayOfPoints(currentPosition, polyline) < 100){
			
			switch (getType()){
			case StepTypes.UNKNOWN:

				soundContinue(meters, nextStep, kesman);
				break;
			case StepTypes.HEAD:

				if (!turned){
					soundHeading(meters, nextStep, kesman);
				}
				else{ 
					soundContinue(meters, nextStep, kesman);
				}

				break;
			case StepTypes.CONTINUE:

				soundContinue(meters, nextStep, kesman);
				break;
			case StepTypes.TURN:
			case StepTypes.TAKE_THE_1ST:
			case StepTypes.TAKE_THE_2ND:
			case StepTypes.TURN_ONTO:
			case StepTypes.TAKE_THE:

				if (!turned){
					soundTurn(meters, nextStep, kesman);
				}
				else{
					soundContinue(meters, nextStep, kesman);
				}

				break;
			case StepTypes.ROUNDABOUT:

				soundRoundabout(meters, nextStep, kesman);
				break;
			case StepTypes.UTURN:

				if (!turned){
					soundUTurn(meters, nextStep, kesman);
				}
				else{
					soundContinue(meters, nextStep, kesman);
				}

				break;
			}
			
		}

	}

	private  void soundHeading(double meters, Step nextStep, Kesman kesman){

		// saidOrientation is set even when no direction word matched, so the heading is attempted
		// only once; displayStep also switches to the continue text after that.
		if (!kesman.saidOrientation){
			String instruction = getInstruction().toUpperCase();
			if (instruction.contains("SOUTHEAST")){
				kesman.addToQueue(kesman.SURESTE);
			}
			else if (instruction.contains("NORTHEAST")){
				kesman.addToQueue(kesman.NORESTE);
			}
			else if (instruction.contains("SOUTHWEST")){
				kesman.addToQueue(kesman.SUROESTE);
			}
			else if (instruction.contains("NORTHWEST")){
				kesman.addToQueue(kesman.NOROESTE);
			}
			else if (instruction.contains("SOUTH")){
				kesman.addToQueue(kesman.SUR);
			}
			else if (instruction.contains("NORTH")){
				kesman.addToQueue(kesman.NORTE);
			}
			else if (instruction.contains("EAST")){
				kesman.addToQueue(kesman.ESTE);
			}
			else if (instruction.contains("WEST")){
				kesman.addToQueue(kesman.OESTE);
			}
			kesman.saidOrientation = true;
		}
	}

	/**
	 * Four mutually exclusive outcomes. A distance clip is queued, followed by the next action.
	 * METROSMAS alone is queued. A one-time keep-left or keep-right hint is given between 250 and
	 * 1000. Otherwise a one-time stopped or slow warning may be given.
	 */
	private  void soundContinue(double meters, Step nextStep, Kesman kesman) {

		int metersSound = kesman.GetContinueSound(meters);
		// A code of 0 means Kesman has no distance clip for this value; METROSMAS is excluded here
		// so the branch below queues it alone.
		if (metersSound != 0 && metersSound != kesman.METROSMAS){
			kesman.addToQueue(metersSound);
			
			if (nextStep != null){

				String nextStepInstruction = nextStep.getInstruction().toUpperCase();
				switch (nextStep.getType()){
				case StepTypes.CONTINUE:
					kesman.addToQueue(kesman.METROSMAS);
					break;
				case StepTypes.TURN:
				case StepTypes.TAKE_THE_1ST:
				case StepTypes.TAKE_THE_2ND:
				case StepTypes.TURN_ONTO:
				case StepTypes.TAKE_THE:
					if (nextStepInstruction.contains("LEFT")){
						kesman.addToQueue(kesman.DOBLA_A_LA_IZQUIERDA);
					}
					else{
						kesman.addToQueue(kesman.DOBLA_A_LA_DERECHA);
					}
					break;
				case StepTypes.ROUNDABOUT:
					kesman.addToQueue(kesman.ROTONDA);
					break;
				case StepTypes.UTURN:
					kesman.addToQueue(kesman.VUELTA_EN_U);
					break;
				}

			}
			else{
				soundCheckDestination(nextStep, meters, kesman);
			}
		}
		else if (metersSound == kesman.METROSMAS){
			
			kesman.addToQueue(kesman.METROSMAS);
		}
		else if ((meters < 1000) && (meters > 250) && !kesman.saidKeep){
			if (nextStep != null){
				
				String nextStepInstruction = nextStep.getInstruction().toUpperCase();
				switch (nextStep.getType()){
				
				case StepTypes.TURN:
				case StepTypes.TAKE_THE_1ST:
				case StepTypes.TAKE_THE_2ND:
				case StepTypes.TURN_ONTO:
				case StepTypes.TAKE_THE:
					if (nextStepInstruction.contains("LEFT")){
						kesman.addToQueue(kesman.MANTENETE_A_LA_IZQUIERDA);
					}
					else{
						kesman.addToQueue(kesman.MANTENETE_A_LA_DERECHA);
					}
					break;
				}
				kesman.saidKeep = true;

			}
		}
		else{
			if (index > 0){
				// Except on the first step, we warn if u stopped or going slow
				if (!kesman.saidStopped && (MoonSystem.user.getStopped())){
					kesman.addToQueue(kesman.PARADO);
					kesman.saidStopped = true;
				}
				else if (getSpeed() < 7 && !kesman.saidSlow){
					kesman.addToQueue(kesman.TRANCADO);
					kesman.saidSlow = true;
				}
			}
		}

	}

	private  void soundTurn(double meters, Step nextStep, Kesman kesman){

		// saidTurn is set even when the instruction names neither side, so the turn clip is
		// attempted only once.
		if (!kesman.saidTurn){
			String instruction = getInstruction().toUpperCase();
			if (instruction.contains("LEFT")){
				kesman.addToQueue(kesman.DOBLA_A_LA_IZQUIERDA);
			}
			else if (instruction.contains("RIGHT")){
				kesman.addToQueue(kesman.DOBLA_A_LA_DERECHA);
			}
			kesman.saidTurn = true;
		}
	}

	private  void soundRoundabout(double meters, Step nextStep, Kesman kesman){

		// As in displayRoundabout, only exits one to five have a clip; the flag is set regardless.
		if (!kesman.saidRoundabout){
			String instruction = getInstruction().toUpperCase();
			if (instruction.contains("1ST")){
				kesman.addToQueue(kesman.ROTONDA_PRIMERA);
			}
			else if (instruction.contains("2ND")){
				kesman.addToQueue(kesman.ROTONDA_SEGUNDA);
			}
			else if (instruction.contains("3RD")){
				kesman.addToQueue(kesman.ROTONDA_TERCERA);
			}
			else if (instruction.contains("4TH")){
				kesman.addToQueue(kesman.ROTONDA_CUARTA);
			}
			else if (instruction.contains("5TH")){
				kesman.addToQueue(kesman.ROTONDA_QUINTA);
			}
			kesman.saidRoundabout = true;
		}
	}

	private  void soundUTurn(double meters, Step nextStep, Kesman kesman){

		if (!kesman.saidUTurn){
			kesman.addToQueue(kesman.VUELTA_EN_U);
			kesman.saidUTurn = true;
		}
	}

	/**
	 * Same decision as displayCheckDestination, but as a one-shot clip guarded by saidDestination.
	 */
	private  void soundCheckDestination(Step nextStep, double meters, Kesman kesman){

		if (!kesman.saidDestination){

			String instruction = getInstruction().toUpperCase();
			if (instruction.contains("DESTINATION WILL BE")){
				if (instruction.contains("LEFT")){
					kesman.addToQueue(kesman.DESTINO_A_MANO_IZQUIERDA);
				}
				else if (instruction.contains("RIGHT")){
					kesman.addToQueue(kesman.DESTINO_A_MANO_DERECHA);
				}
			}
			else{
				kesman.addToQueue(kesman.DESTINO);
			}
			kesman.saidDestination = true;
		}
	}
}
