/*
 * Moves a view with a velocity that decays on each update call, and reports every step to a
 * listener.
 */
package be.valrania.mymove.components;

public class FlingAnimation implements Animation {

	private float velocityX;
	private float velocityY;
	private float factor = 0.85f;
	private float threshold = 10;
	private FlingAnimationListener listener;

	public FlingAnimation() {

	}

	/**
	 * The step is velocity times elapsed seconds, then velocity shrinks by factor on every call
	 * whatever the frame length: 1000 at 16 ms moves 16 and leaves 850. It ends once either axis
	 * is at or below 10, and onComplete then fires after that final onMove.
	 */
	public boolean update(GestureImageView view, long timeElapsedSinceLastFrameMillis) {
		boolean result;
		float elapsedSinceLastFrameSeconds = ((float) timeElapsedSinceLastFrameMillis) / 1000F;
		float moveX = velocityX * elapsedSinceLastFrameSeconds;
		float moveY = velocityY * elapsedSinceLastFrameSeconds;
		velocityX = velocityX * factor;
		velocityY = velocityY * factor;
		result = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold;

		if (listener != null) {
			listener.onMove(moveX, moveY);
			if (!result) {
				listener.onComplete();
			}
		}
		return result;
	}

	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}

	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}

}
