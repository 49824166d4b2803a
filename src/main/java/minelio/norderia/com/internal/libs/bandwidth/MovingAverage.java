/*
 * Smooths positive rate samples with an exponential average taken on logarithms, so it tracks a
 * geometric rather than an arithmetic mean.
 */
package minelio.norderia.com.internal.libs.bandwidth;

class MovingAverage {

    private final double smoothingFactor;

    private final int warmupCount;

    private double average = -1.0D;

    private int sampleCount;

    public MovingAverage(double smoothingFactor) {
        this.smoothingFactor = smoothingFactor;
        // Warm-up lasts ceil(1/alpha) samples, e.g. 4 for alpha 0.25; alpha 0 never leaves
        // warm-up.
        this.warmupCount = smoothingFactor == 0.0D ? Integer.MAX_VALUE : (int) Math.ceil(1.0D / smoothingFactor);
    }

    public void addSample(double value) {
        double oneMinusAlpha = 1.0D - smoothingFactor;
        if (sampleCount > warmupCount) {
            average = Math.exp(oneMinusAlpha * Math.log(average) + smoothingFactor * Math.log(value));
        } else if (sampleCount > 0) {
            double safeCount = (double) sampleCount;
            // During warm-up the old average's weight grows with the count: with alpha 0.25 the
            // second sample gives it 0.75 x 1/2 = 0.375.
            double blendFactor = oneMinusAlpha * safeCount / (safeCount + 1.0D);
            average = Math.exp(blendFactor * Math.log(average) + (1.0D - blendFactor) * Math.log(value));
        } else {
            average = value;
        }

        ++sampleCount;
    }

    public double getAverage() {
        return average;
    }
}
