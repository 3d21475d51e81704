package ixdevex.random;

//Receives the generator's state changes and its results.
interface RandomDisplay {
    /**
     * RandomCycler calls these on the thread that created it, starting with its constructor.
     */
    void showSliderControls();
    void showResultControls();
    void hideControls();
    void showResult(int num);
}
