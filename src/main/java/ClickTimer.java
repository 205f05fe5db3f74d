/**
 * Background thread that calls the owner's onBeat once per loop and then sleeps, trimming the next
 * sleep by how far the last cycle overran interval (500 ms interval, 530 ms cycle, 470 ms sleep).
 * If the result is negative, the sleep falls back to the full interval. requestStop ends the loop
 * after the current sleep.
 */
public final class ClickTimer extends Thread  
{
	public volatile int interval;
	private int startTime;
	private int elapsed;
	private int sleepTime;
	private MetronomeCanvas owner;
	private volatile boolean running;

	public ClickTimer(int interval,MetronomeCanvas owner){
		this.interval = interval;
		sleepTime = interval;
		this.owner = owner;
		running = true;
	}
	
	public final void requestStop(){
		running = false;
	}
		
	public final void run()
	 {
		while (running)
		{
			startTime = (int)System.currentTimeMillis();
			try {
				owner.onBeat();
        		Thread.sleep(sleepTime);
    		} catch (InterruptedException ignore) {}

			// shorten the next sleep by the time this beat overran its interval
			elapsed = (int)System.currentTimeMillis() - startTime;
			if (elapsed > interval){
				sleepTime = interval - (elapsed - interval);
				if (sleepTime < 0)
					sleepTime = interval;
			} else {
				sleepTime = interval;
			}
 		}
	 }
}
