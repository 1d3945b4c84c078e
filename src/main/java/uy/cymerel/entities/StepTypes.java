/*
 * Maps a Step's instruction to one of ten int codes by case-insensitive substring tests, taken in
 * a fixed priority order. CONTINUE is the starting value.
 */
package uy.cymerel.entities;

import android.annotation.SuppressLint;

@SuppressLint("DefaultLocale") public class StepTypes {
	public static final int UNKNOWN = -1;
	public static final int HEAD = 0;
	public static final int CONTINUE = 1;
	public static final int TURN = 2;
	public static final int TAKE_THE_1ST = 3;
	public static final int TAKE_THE_2ND =4;
	public static final int TURN_ONTO = 5;
	public static final int TAKE_THE = 6;
	public static final int ROUNDABOUT = 7;
	public static final int UTURN = 8;
	

	/**
	 * Order matters: "AT THE ROUNDABOUT" wins over "TAKE THE", and "U-TURN" is tested before plain
	 * TURN because it contains TURN. TURN_ONTO also needs a side word. Example: "Take the 2nd
	 * left" gives TAKE_THE_2ND.
	 */
	public static int getType(Step step){
		int type = CONTINUE;
		
		String instruction = step.getInstruction().toUpperCase();
		boolean turned = step.getTurned();
		
		if (instruction.contains("AT THE ROUNDABOUT")){
			
			type = ROUNDABOUT;
		}
		else{
			
			if (instruction.contains("HEAD")){
				
				type = HEAD;
			}
			else{
				
				if (instruction.contains("CONTINUE")){
					
					type = CONTINUE;
				}
				else{
					
					if (instruction.contains("U-TURN")){
						
						type = UTURN;
					}
					else{
						if (instruction.contains("TURN") && instruction.contains("ONTO") && (instruction.contains("RIGHT") || instruction.contains("LEFT"))){
							
							type = TURN_ONTO;
						}
						else{
							if (instruction.contains("TURN") && !(turned)){
								
								type = TURN;
							}
							else { 
								// Reached only when TURN is absent or the step has turned. With
								// TURN present and turned true, the type stays CONTINUE. With no
								// phrase matched, it becomes UNKNOWN.
								if (!(instruction.contains("TURN") && (turned))){
									if (instruction.contains("TAKE THE 1ST")){
										type = TAKE_THE_1ST;
									}
									else{
										if (instruction.contains("TAKE THE 2ND")){
											type = TAKE_THE_2ND;
										}
										else{
											if (instruction.contains("TAKE THE")){
												type = TAKE_THE;
											}
											else{
												type = UNKNOWN;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		return type;
	}
}
