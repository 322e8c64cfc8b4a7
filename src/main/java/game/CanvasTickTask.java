/*
 * Repaints the canvas on every timer tick. About once per 18 unpaused ticks, it lowers the
 * normal-mode gauge by 3 during phase 2 if the gauge is between 1 and 399.
 */
package game;

import java.util.TimerTask;

import board.PuzzleGame;

final class CanvasTickTask extends TimerTask
{
	private GameCanvas canvas;
	private int framesInSecond;
	
	public CanvasTickTask(GameCanvas canvas)
	{
		this.canvas = canvas;
	}

	public final void run()
	{
		canvas.repaint();

		if (framesInSecond >= 17)
		{
			PuzzleGame model = canvas.model;
			
			if (model.controlMode == PuzzleGame.MODE_NORMAL &&
				model.phase == 2 && !canvas.paused &&
				model.gauge > 0 &&
				model.gauge < 400)
			{
				model.gauge -= 3;
			}
			framesInSecond = 0;
			
		}
		else if (!canvas.paused)
		{
			framesInSecond++;
		}
	}
}
