/*
 * Timer task that on each run updates the GameScreen, asks for a repaint, and waits for that
 * repaint to finish.
 */
import java.util.TimerTask;

public final class RepaintTask extends TimerTask implements Runnable {

    private GameScreen canvas;

    public RepaintTask(GameScreen canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        canvas.update();
        canvas.repaint();
        canvas.serviceRepaints();
    }
}
