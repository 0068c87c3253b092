package chartjobs;

/**
 * A piece of chart work that runs once, e.g. an animated move of the chart's view port.
 */
public abstract class ChartJob implements Runnable {
}
