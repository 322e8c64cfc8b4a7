package game;

import java.util.TimerTask;

import board.PuzzleGame;

final class CanvasTickTask extends TimerTask
{
	private GameCanvas canvas;
	private int framesInSecond;
	private final GameCanvas owner;
	
	public CanvasTickTask(GameCanvas owner, GameCanvas canvas)
	{
		this.owner = owner;
		this.canvas = canvas;
	}

	public final void run()
	{
		canvas.repaint();

		if (framesInSecond >= 17)
		{
			PuzzleGame gameModel =
				canvas.model;
			boolean running = !owner.paused;
			PuzzleGame model = gameModel;
			
			if (gameModel.controlMode == 0 &&
				model.phase == 2 && running &&
				model.gauge > 0 &&
				model.gauge < 400)
			{
				model.gauge -= 3;
			}
			framesInSecond = 0;
			
		}
		else if (!owner.paused)
		{
			framesInSecond++;
		}
	}
}
