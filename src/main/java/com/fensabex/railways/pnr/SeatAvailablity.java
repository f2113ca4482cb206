package com.fensabex.railways.pnr;

/**
 * Seat availability search: the train search of FindTrain, tagged "seat" so that the seat dialogs
 * of its results open SeatQueryResult.
 */
public class SeatAvailablity extends FindTrain {

	public SeatAvailablity() {
		// Set in the constructor so it is in place before FindTrain.onCreate reads it.
		tag = "seat";
	}
}
