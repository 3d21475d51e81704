package ixdevex.random;

//Tells the recipient whether the range min/max values are valid.
interface RangeValidityListener {
    //Called every time the min/max value in preferences shifts, with whether max is now greater than min.
    void onRangeValidated(boolean valid);
}
