/*
 * Runs an 8x8 match-three board as a state machine that advances one small step per call to
 * update(). Phase 1 shuffles a freshly randomized board one cell per call. Phase 2 drives play
 * through updateCell, which is throttled by the cursor's delay. updateCell steps subState through
 * match scanning (resolveMatches), clear animation, refilling, and replacing a whole line when no
 * hint move was found. handleKey turns keys into cursor moves and select presses, or, in network
 * mode, into navigation of a pattern purchase menu held in menuState, matchLength and menuChoice.
 * Cells are addressed as cells[first][second], and setListener, plus setControlMode for network
 * play, must run before startGame.
 */
package board;

import model.Cell;
import engine.GameConfig;

public final class PuzzleGame {
	/**
	 * Display states shared by the cursor's flag and each cell's flag and mark: 0 hidden, 1
	 * selected or hinted, 2 a swap sliding forward, 3 a rejected swap sliding back.
	 */
	public static final int DISP_INVISIBLE = 0;
	public static final int DISP_VISIBLE = 1;
	public static final int DISP_SWAPPING = 2;
	public static final int DISP_REJECT = 3;

	/**
	 * In cursor.gem this is the only value updateCell acts on; in pendingAction it means no hint
	 * has been recorded yet.
	 */
	public static final int SET_AUTO = -1;

	//状態指標
	public static final int STAT_REMOKE = 1;
	/**
	 * subState values: STAT_SET scans for runs, STAT_REMOKE animates marked cells away,
	 * STAT_NORMAL drops gems into emptied slots, and STAT_FALL and STAT_FALL_REMOVE replace a
	 * whole line when no hint was found.
	 */
	public static final int STAT_SET = 2;
	public static final int STAT_FALL = 3;
	public static final int STAT_FALL_REMOVE = 4;

	public static final int STAT_NORMAL = 11;

	// 消去対象のマーク
	private static final int MARK_CLEAR = 10;
	
	/**
	 * Step for slideProgress per tick: 0 reaches the swap threshold of 28 in four steps, so the
	 * swap lands on the fifth tick, and a rejected swap is undone on the fifth tick after that.
	 */
	private static final int ANIME_INTERVAL = 7;
	
	//---
	public static final int MODE_NORMAL = 0;
	public static final int MODE_NET = 1;
	
	//---
	public static final int NET_STATE_NONE = -1;
	/**
	 * menuState values in network mode: NONE is play, SETTING is the pattern menu, and WAIT waits
	 * for a fire key before opening that menu.
	 */
	public static final int NET_STATE_SETTING = -2;
	public static final int NET_STATE_WAIT = -3;
	
	/**
	 * Sentinel stored in usedPatterns once all 26 patterns are bought; because it is above
	 * patterns.length, the <= checks in handleKey fail and fire closes the menu.
	 */
	public static final int MAX_BAD_SET = 30;
	//---
	public static final int MAP_SIZE = 8;
	
	//---
	public int inputDirection;//入力された方向(move method)

	/**
	 * Rebuilds the board for a new level and resets cursor, hint and score state; cells and cursor
	 * must already be allocated, and listener must be set because it is called in normal and
	 * network mode.
	 */
	private void restartBoard() {
		// マップ設定
		for (int j = 0; j < MAP_SIZE; j++)
			for (int i = 0; i < MAP_SIZE; i++) {
				cells[i][j].counter = 0;
				// Each new cell is compared with the two before it along the second index once
				// that index is at least 2, otherwise along the first index; a third equal gem is
				// bumped to the next color, so 4,4,4 becomes 4,4,5.
				randomizeCell(i, j);
				if (j >= 2) {
					checkMatch(i, i, j - 1, j - 2, i, j);
				} else if (i >= 2) {
					checkMatch(i - 1, i - 2, j, j, i, j);
				}
				// falling -1 queues the cell for the one-cell-per-call shuffle in update's phase
				// 1.
				cells[i][j].falling = -1;
			}

		phase = 1;

		//カーソル設定-------------------
		cursor.flag = DISP_INVISIBLE;
		cursor.gem = SET_AUTO;
		cursor.delay = 100;
		cursor.row = cursor.col = 0;
		
		pendingAction = SET_AUTO;
		
		subState = STAT_SET;
		mode = randomRange(3);
		// mode ends as 2, so phase 1 runs the swap-based shuffle.
		mode = 2;
		if (controlMode == MODE_NORMAL) {
			// Normal mode starts the gauge halfway between losing at 0 and clearing at 400.
			gauge = 200;
			listener.releaseRoomImages();
		}
		if (controlMode == MODE_NET) {
			listener.loadRoomImages();
			// Phase -1 matches no case in update, so the board stays idle until closeShop sets
			// phase back to 1.
			phase = -1;
		}
		menuChoice = 0;
		score = 0;
	}

	//1以上x以下の乱数を生成
	static int randomRange(int x) {
		// Masking with Integer.MAX_VALUE clears the sign bit, so the remainder is 0..x-1 and the
		// result is 1..x; for example, x=8 gives 1..8, and x=0 throws ArithmeticException.
		return 1 + (GameConfig.random.nextInt() & Integer.MAX_VALUE) % x;
	}

	//指定位置のマスをランダムに作り直す
	private void randomizeCell(int x, int y) {
		// Stores the cell's own indices in col and row, clears its display state, and draws a gem
		// from 1 to 7.
		cells[x][y].col = x;
		cells[x][y].row = y;
		setCellState(x, y, 0);
		cells[x][y].gem = 1 + (GameConfig.random.nextInt() & Integer.MAX_VALUE) % 7;
	}

	//指定位置の状態を設定
	private void setCellState(int col, int row, int state) {
		// Also resets the animation counter and frame and drops any clear mark.
		cells[col][row].flag = state;
		cells[col][row].counter = 0;
		cells[col][row].frame = 0;
		cells[col][row].mark = DISP_INVISIBLE;
	}

	//3つ並んだら3つめの色をずらす
	//(3つぶんのx,y座標)
	private boolean checkMatch(int x1, int x2, int y1, int y2, int x3, int y3) {
		// Only the third cell changes; because 7 wraps to 1, its new gem always differs from the
		// two it was compared with.
		if (cells[x1][y1].gem == cells[x3][y3].gem &&
				cells[x2][y2].gem == cells[x3][y3].gem) {
			cells[x3][y3].gem++;
			//7を超えたら1に戻す
			cells[x3][y3].gem = (cells[x3][y3].gem > 7 ? 1 : cells[x3][y3].gem);
			return true;
		}
		return false;
	}

	//マップの更新
	//ゲームの流れ
	public final void update() {
		// Phase 1 is the opening shuffle, phase 2 is play, and any other phase does nothing.
		switch (phase) {
		case 1:
			int i = 0;
			switch (mode) {
			// swapX acts as a frame delay here: each call returns until it has counted past 5, and
			// every shift step resets it to 0. The shift copies gems down line j and wraps index
			// 7-i to the top.
			case 1: {
				// マップ初期状態
				int j;
				for (j = 0; j < MAP_SIZE; j++) {
					for (i = 0; i < MAP_SIZE; i++) {
						if (swapX <= 5) {
							swapX++;
							return;
						}
						// 上から1個ずつずらしながらマップ再設定
						for (int n = i; n >= 0; n--) {
							if (cells[j][n].falling < 0)
								cells[j][n].falling = 1;

							if (n == 0) {
								cells[j][n].gem = cells[j][7 - i].gem;
								swapX = 0;
							} else
								cells[j][n].gem = cells[j][n - 1].gem;

							swapX = 0;
						}
					}
				}
				if (j == MAP_SIZE && i == MAP_SIZE) {
					phase = 2;
					// フラグリセット
					swapX = 0;
					return;
				}
				break;
			}

			case 2: {
				int j;
				for (j = 0; j < MAP_SIZE; j++) {
					for (i = 0; i < MAP_SIZE; i++) {
						// 変化のあるマスを見つける
						if (cells[j][i].falling < 0) {
							cells[j][i].falling = 1;
							for (int m = i; m >= 0; m--) {
								if (m == 0)
									swapCells(j, m, j, 7 - i);
								else
									swapCells(j, m, j, m - 1);
							}
							return;
						}
					}
				}
				if (j == MAP_SIZE && i == MAP_SIZE) {
					phase = 2;
				}
				break;
			}
			default:
				break;
			}
			return;
		case 2:
			switch (controlMode) {
			case MODE_NORMAL:
				// カーソル状態の更新
				updateCell(cursor);

				// ゲーム終了か？
				if (gauge <= 0) {
					// A gauge of 0 or less ends the normal game.
					gameState = -1;
					return;
				}

				// クリアか？
				if (gauge >= 400) {
					//次のレベルへ
					if (menuChoice <= -50) {
						// At a full gauge, advancing waits until menuChoice is -50 or below, then
						// raises the level and rebuilds the board.
						level++;
						phase = 1;
						restartBoard();
					}
					return;
				}

				// 一定時間操作がなければヒントのマスを表示
				if (moveCount > 100 && cursor.flag != DISP_VISIBLE) {
					// After more than 100 idle updates with nothing selected, the recorded hint
					// cell is highlighted, with selectedRow as its first index.
					if (cells[selectedRow][selectedCol].flag == 0) {
						setCellState(selectedRow, selectedCol, DISP_VISIBLE);
					}
					return;
				}
				// The idle count grows only while nothing is selected and no line replacement is
				// running; every other state resets it below.
				if (cursor.flag != DISP_VISIBLE && subState != STAT_FALL_REMOVE) {
					moveCount++;
					return;
				}

				//時間経過リセット
				moveCount = 0;
				return;
			case MODE_NET:
				// In network play, a score of 500 plays the role of the full gauge.
				if (menuState == NET_STATE_NONE) {
					// カーソル状態の更新
					updateCell(cursor);

					//クリアか？
					if (score >= 500 && menuChoice <= -50) {
						menuState = 1;
						level++;
						cursorStart = 0;
						phase = 1;
						restartBoard();
						menuChoice = 0;

						menuState = NET_STATE_SETTING;
						// The menu opens only while unbought patterns remain; otherwise
						// usedPatterns is pushed to 100, above patterns.length, so a fire press in
						// the menu closes it.
						if (usedPatterns < this.patterns.length) {
							this.sendState(NET_STATE_SETTING);
							matchLength = -1;
							return;
						}
						this.usedPatterns = 100;
					}
				}
				return;
			default:
				return;
			}
		default:
			return;
		}
	}

	// いずれかのマスを選択して、アニメーションで揃える
	private void selectCell(int i, int j) {
		// Records the hint cell and switches pendingAction away from SET_AUTO, so resolveMatches
		// stops searching for hints until a refill completes or the player starts a swap.
		selectedCol = j;
		selectedRow = i;
		pendingAction = STAT_REMOKE;
		moveCount = 0;
	}

	// 横方向に3つ以上つながってたら消す
	private boolean clearRow(int i) {
		// matchLength counts the cells after the first in the run, so 2 means three equal gems;
		// with cursorStart 3 and matchLength 3 it marks second indices 3 to 6 on line i and adds
		// 20 points.
		if (matchLength >= 2) {
			for (int j = cursorStart; j <= cursorStart + matchLength; j++) {
				cells[i][j].mark = MARK_CLEAR;
			}
			addClearScore(matchLength);
			return true;
		}
		return false;
	}

	// 縦方向に3つ以上つながってたら消す
	private boolean clearColumn(int i) {
		// Same as clearRow, but along the first index with the second fixed at i.
		if (matchLength >= 2) {
			for (int j = cursorStart; j <= cursorStart + matchLength; j++) {
				if (cells[j][i].mark != MARK_CLEAR)
					cells[j][i].mark = MARK_CLEAR;
			}
			addClearScore(matchLength);
			return true;
		}
		return false;
	}

	private void addClearScore(int matchLength) {
		//スコア処理
		lastGain = 15 + (matchLength - 2) * 5;
		score += lastGain;
		bonus += lastGain;
		gauge += 15;
	}

	/**
	 @return whether the moves were matched
	 */
	private boolean resolveMatches() {
		//一致するものを全てチェック
		boolean moved = false;
		// Scans every first-index line, then every second-index line. A gem equal to the negated
		// run color (a just-cleared cell) continues the run because the two sum to 0. At most one
		// run is marked per call: once moved is set, the next break or line end returns, so
		// STAT_SET calls this again after each clear and refill.
		int color;
		//横方向
		for (int row = 0; row < MAP_SIZE; row++) {

			// 基準の色を設定
			color = cells[row][0].gem;
			resetCounters();//カウント等リセット

			// ひとつずつ色を比較して、連続してたらカウント、切れたら消して次ループ
			for (int col = 1; col < MAP_SIZE; col++) {

				if (color != cells[row][col].gem &&
					color + cells[row][col].gem != 0) {

					//いま無効なら
					//カーソル確立---------------
					if (pendingAction == SET_AUTO) {
						// While no hint is recorded, checks fixed offsets around the run that just
						// ended for another gem of its color and records the first one found; with
						// matchLength 0 the run is the single cell col-1, and col+1 and col+2 lie
						// ahead.
						if (matchLength == 0) {
							if (col + 1 < MAP_SIZE && cells[row][col + 1].gem == color) {
								if (col + 2 < MAP_SIZE && cells[row][col + 2].gem == color) {
									selectCell(row, col);
								} else if (row - 1 >= 0 && cells[row - 1][col].gem == color) {
									selectCell(row - 1, col);
								} else if (row + 1 < MAP_SIZE && cells[row + 1][col].gem == color) {
									selectCell(row + 1, col);
								}
							}
						} else if (matchLength == 1) {
							/*
							 * [][]..
							 *   []..
							 *   [][]
							 */
							if (row - 1 >= 0 && col - 3 >= 0 && cells[row - 1][col - 3].gem == color) {
								selectCell(row - 1, col - 3);
							} else if (row - 1 >= 0 && cells[row - 1][col].gem == color) {
								selectCell(row - 1, col);
							} else if (col - 4 >= 0 && cells[row][col - 4].gem == color) {
								selectCell(row, col - 4);
							} else if (col + 1 < MAP_SIZE && cells[row][col + 1].gem == color) {
								selectCell(row, col + 1);
							} else if (row + 1 < MAP_SIZE && col - 3 >= 0 && cells[row + 1][col - 3].gem == color) {
								selectCell(row + 1, col - 3);
							} else if (row + 1 < MAP_SIZE && cells[row + 1][col].gem == color) {
								selectCell(row + 1, col);
							}
						}
					}
					// Returns before a second run is marked, after the hint search above has had
					// its chance.
					if (moved) {
						return moved;
					}
					// 3つ以上ならマスを消す
					if (clearRow(row)) {
						moved = true;
					}
					// The breaking cell starts a new run.
					color = cells[row][col].gem;
					cursorStart = col;
					matchLength = 0;

				} else {
					// 連続したら数を++
					matchLength++;
				}
			}

			// 最後の段をチェック
			if (moved) {
				return moved;
			}
			// A run that reaches the end of the line is never closed by a break, so it is checked
			// here.
			if (clearRow(row)) {
				moved = true;
			}
		}

		//縦方向
		for (int col = 0; col < MAP_SIZE; col++) {

			// 基準の色を設定
			color = cells[0][col].gem;
			resetCounters();

			// ひとつずつ色を比較して、連続してたらカウント、切れたら消して次ループ
			for (int row = 1; row < MAP_SIZE; row++) {
				if (color != cells[row][col].gem &&
					color + cells[row][col].gem != 0) {

					//いま無効なら
					//カーソル確立---------------
					if (pendingAction == SET_AUTO) {
						// The same hint search, with row as the scan index; the single-cell run is
						// row-1.
						if (matchLength == 0) { // 既存の連鎖が無い場合
							if (row + 1 < MAP_SIZE && cells[row + 1][col].gem == color) {
								if (row + 2 < MAP_SIZE && cells[row + 2][col].gem == color) {
									selectCell(row - 1, col);
								} else if (col - 1 >= 0 && row + 1 < MAP_SIZE && cells[row][col - 1].gem == color) {
									selectCell(row, col - 1);
								} else if (col + 1 < MAP_SIZE && row + 1 < MAP_SIZE && cells[row][col + 1].gem == color) {
									selectCell(row, col + 1);
								}
							}
						} else if (matchLength == 1) {
							// With matchLength 1 the run covers row-2 and row-1.
							if (row - 4 >= 0 && cells[row - 4][col].gem == color) {
								selectCell(row - 4, col);
							} else if (row + 1 < MAP_SIZE && cells[row + 1][col].gem == color) {
								selectCell(row + 1, col);
							} else if (col + 1 < MAP_SIZE && cells[row][col + 1].gem == color) {
								selectCell(row, col + 1);
							} else if (col + 1 < MAP_SIZE && row - 3 >= 0 && cells[row - 3][col + 1].gem == color) {
								selectCell(row - 3, col + 1);
							} else if (col - 1 >= 0 && cells[row][col - 1].gem == color) {
								selectCell(row, col - 1);
							} else if (col - 1 >= 0 && row - 3 >= 0 && cells[row - 3][col - 1].gem == color) {
								selectCell(row - 3, col - 1);
							}
						}
					}
					if (moved) {
						return moved;
					}
					// 3つ以上ならマスを消す
					if (clearColumn(col)) {
						moved = true;
					}
					color = cells[row][col].gem;
					cursorStart = row;
					matchLength = 0;
				} else {
					matchLength++;
				}
			}
			// 最後の段をチェック
			if (moved) {
				return moved;
			}
			if (clearColumn(col)) {
				moved = true;
			}
		}
		return moved;
	}

	/**
	 * Each line starts a new run at index 0.
	 */
	private void resetCounters() {
		cursorStart = 0;
		matchLength = 0;
	}

	/*いわゆる本体
	 * マスのアニメーション
	 */
	private void updateCell(Cell cursor) {
		// Acts at most once per cursor.delay milliseconds (100 after restartBoard), stamping
		// lastTick at the end, and only when cursor.gem is SET_AUTO. With nothing selected it
		// advances subState; with a selection, a direction starts a swap; during a swap it
		// animates, swaps, and then keeps or reverts the swap.
		if ((System.currentTimeMillis() - cursor.lastTick) >= cursor.delay) {
			switch (cursor.gem) {
			//カーソル(ライト)
			case SET_AUTO:
				if (cursor.flag == DISP_INVISIBLE) {//カーソル表示してない
					// inputDirection is not cleared in this branch, so a direction, once set,
					// moves the cursor one cell every tick while nothing is selected.
					moveCursor();//カーソルの移動
					//---
					switch (subState)//★状態遷移で更新------------------------
					{
						case STAT_REMOKE: {
							//状態フラグ。
							boolean done = true;
							// 消去アニメ
							for (int i = 0; i < MAP_SIZE; i++) //横並びのマス
							{
								for (int j = 0; j < MAP_SIZE; j++) {
									// Each marked cell counts up to 3, and on the next tick it is
									// unmarked and its gem negated to flag it empty, so a clear
									// takes four ticks; done stays false while any marked cell
									// remains.
									if (cells[i][j].mark == MARK_CLEAR) {
										if (cells[i][j].counter < 3) {
											cells[i][j].counter++;
										} else //カウント上限で終了
										{
											cells[i][j].mark = DISP_INVISIBLE;
											cells[i][j].gem = -cells[i][j].gem;
											cells[i][j].counter = 0;
										}
										done = false;
									}
								}
							}
							if (done == true)
								subState = STAT_NORMAL;
							break;
						}
						case STAT_SET:
							// A marked run goes to clearing and notifies host; no run goes to
							// STAT_FALL.
							if (resolveMatches()) {
								subState = STAT_REMOKE;
								host.onMatch();
							} else {
								subState = STAT_FALL;// 一致ナシ
							}
							break;
						case STAT_FALL:
						case STAT_FALL_REMOVE:
							// Line replacement runs only when the scan recorded no hint; otherwise
							// the state waits here until a swap sets subState to STAT_REMOKE. In
							// network mode, a board with no hint ends the game.
							if (pendingAction == SET_AUTO) {
								switch (controlMode) {
								case MODE_NORMAL:
									// ゲーム途中なら処理
									if (gauge >= 0) {
										if (subState == STAT_FALL) {
											subState = STAT_FALL_REMOVE;

											// 消す列をランダムに決める
											fillRow = randomRange(MAP_SIZE) - 1;
											for (int i = 0; i < MAP_SIZE; i++)
												cells[fillRow][i].gem = -1;

										} else if (subState == STAT_FALL_REMOVE) {
											//マス移動で上詰め
											boolean flag = true;
											search:
											for (int i = 0; i < MAP_SIZE; i++) {
												// Each tick moves the first empty cell of that line
												// to index 0 by adjacent swaps and redraws it; a
												// tick that finds none returns to STAT_SET, so the
												// eight cells take nine ticks.
												if (cells[fillRow][i].gem < 0) {
													for (int j = i; j >= 0; j--) {
														if (j == 0) {
															//新たにつめたマスを作成(降ってくる)
															randomizeCell(fillRow, j);
															flag = false;
															break search;
														}
														// 交換処理======
														swapCells(fillRow, j, fillRow, j - 1);
													}
												}
											}
											if (flag == true) {
												subState = STAT_SET;
											}
										}
									}
									break;
								case MODE_NET:
									gameState = -1;
									break;
								default:
									break;
								}
							}
							break;
						case STAT_NORMAL://上詰め中
							{
								boolean done = true;
								fall:
								for (int j = 0; j < MAP_SIZE; j++) {
									for (int i = 0; i < MAP_SIZE; i++) {
										// 空きマス(0未満)が見つかった→上をつめる
										if (cells[j][i].gem < 0) {
											for (int k = i; k >= 0; k--) {
												if (k == 0)
												{
													//新たにつめたマスを作成(降ってくる)
													randomizeCell(j, 0);
												} else {
													cells[j][k].gem = cells[j][k - 1].gem;
												}
											}
											if (cells[j][i].flag == DISP_VISIBLE) {
												cells[j][i].flag = DISP_INVISIBLE;
												cells[j][i].counter = 0;
											}
											done = false;
											break fall;
										}

										//選択表示を解除
										if (cells[j][i].flag == DISP_VISIBLE) {
											cells[j][i].flag = DISP_INVISIBLE;
											cells[j][i].counter = 0;
										}
									}
								}
								// With the board full, runs are scanned again, and a recorded hint
								// is released so the next scan can record a fresh one.
								if (done) {
									subState = STAT_SET;
									if (pendingAction == STAT_REMOKE)
										pendingAction = SET_AUTO;
								}
							}
							break;
						default:
							break;
					}//sub
				} else if (cursor.flag == DISP_VISIBLE) {
					// 入力された方向に移動
					if (inputDirection > 0) {
						// A direction with a selection starts a swap: the old position goes into
						// swapX and swapY, and moveCursor moves the cursor, clears both highlights
						// and copies the direction. subState STAT_REMOKE makes the idle ticks
						// after the swap run clear, refill and rescan.
						subState = STAT_REMOKE;
						pendingAction = SET_AUTO;

						swapX = cursor.col;
						swapY = cursor.row;//前のマスを対象に
						moveCursor();

						// その方向に移動できるか？
						boolean canMove = true;
						// The edge test uses the old position because moveCursor wraps, so up from
						// 0 would land on 7. A blocked move restores the cursor and drops the
						// selection.
						switch (direction) {
							case 1: // up
								if (swapY == 0) canMove = false;
								break;
							case 2: // down
								if (swapY == 7) canMove = false;
								break;
							case 3: // left
								if (swapX == 0) canMove = false;
								break;
							case 4: // right
								if (swapX == 7) canMove = false;
								break;
							default:
								break;
						}

						// 移動できるなら表示を遷移
						if (canMove) {
							cursor.flag = DISP_SWAPPING;
						} else {
							// 移動状態解除(駒が壁)
							cursor.col = swapX;
							cursor.row = swapY;
							inputDirection = 0;
							cursor.flag = DISP_INVISIBLE;
							direction = 0;
						}
					}
				} else if (cursor.flag == DISP_SWAPPING) {
					// SWAP:(移動)
					if (slideProgress >= -1 + 29) {

						// 位置入れ替え
						swapCells(cursor.col, cursor.row, swapX, swapY);

						if (!resolveMatches()) {
							// 一致なし→前の位置に戻る
							cursor.flag = DISP_REJECT;
						} else {
							inputDirection = 0;
							// 石に戻す
							cursor.flag = DISP_INVISIBLE;
							direction = 0;
							slideProgress = 0;
							host.onMatch();
						}
					} else slideProgress += ANIME_INTERVAL;
				} else if (cursor.flag == DISP_REJECT) {
					// SWAP (戻す)
					if (slideProgress <= 0) {
						swapCells(swapX, swapY, cursor.col, cursor.row);

						inputDirection = 0;

						// 石に戻す
						cursor.flag = DISP_INVISIBLE;
						direction = 0;
					} else {
						slideProgress -= ANIME_INTERVAL;
					}
				}
				break;
			default:
				break;
			}
			cursor.lastTick = System.currentTimeMillis();
		}
	}

	/**
	 * Allocates the board and cursor before restartBoard, which writes into them.
	 */
	public final void startGame() {
		bonus = 0;
		level = 1;

		gameState = 1;
		// マス初期設定
		cells = new Cell[MAP_SIZE][MAP_SIZE];
		for (int y = 0; y < MAP_SIZE; y++) {
			for (int x = 0; x < MAP_SIZE; x++) {
				cells[x][y] = new Cell();
			}
		}
		cursor = new Cell();

		itemsBought = new int[6];

		patterns = new int[26][3];
		restartBoard();

		restartBoard();
		if (controlMode == MODE_NET) {
			// Column 0 holds the negated level, 1 to 6, of each unbought entry. Levels occur 6,
			// 13, 4, 1, 1 and 1 times, the same counts itemLimit returns.
			for (int i = 0; i < patterns.length; i++) {
				switch (i) {
				case 0:
				case 10:
				case 15:
				case 18:
					patterns[i][0] = -3;
					if (i == 0) {
						patterns[i][1] = 85;
						patterns[i][2] = 68;
					} else if (i == 10) {
						patterns[i][1] = 123;
						patterns[i][2] = 125;
					} else if (i == 15) {
						patterns[i][1] = 47;
						patterns[i][2] = 204;
					} else if (i == 18) {
						patterns[i][1] = 164;
						patterns[i][2] = 185;
					}
					break;
				case 1:
					patterns[i][0] = -2;
					patterns[i][1] = 57;
					patterns[i][2] = 91;
					break;
				case 2:
					patterns[i][0] = -2;
					patterns[i][1] = 21;
					patterns[i][2] = 102;
					break;
				case 3:
					patterns[i][0] = -1;
					patterns[i][1] = 76;
					patterns[i][2] = 83;
					break;
				case 4:
					patterns[i][0] = -1;
					patterns[i][1] = 151;
					patterns[i][2] = 81;
					break;
				case 5:
					patterns[i][0] = -2;
					patterns[i][1] = 142;
					patterns[i][2] = 70;
					break;
				case 6:
					patterns[i][0] = -2;
					patterns[i][1] = 97;
					patterns[i][2] = 100;
					break;
				case 7:
					patterns[i][0] = -2;
					patterns[i][1] = 64;
					patterns[i][2] = 110;
					break;
				case 8:
					patterns[i][0] = -2;
					patterns[i][1] = 177;
					patterns[i][2] = 101;
					break;
				case 9:
					patterns[i][0] = -1;
					patterns[i][1] = 154;
					patterns[i][2] = 121;
					break;
				case 11:
					patterns[i][0] = -5;
					patterns[i][1] = 37;
					patterns[i][2] = 154;
					break;
				case 12:
					patterns[i][0] = -2;
					patterns[i][1] = 214;
					patterns[i][2] = 129;
					break;
				case 13:
					patterns[i][0] = -4;
					patterns[i][1] = 165;
					patterns[i][2] = 140;
					break;
				case 14:
					patterns[i][0] = -1;
					patterns[i][1] = 109;
					patterns[i][2] = 139;
					break;
				case 16:
					patterns[i][0] = -1;
					patterns[i][1] = 32;
					patterns[i][2] = 215;
					break;
				case 17:
					patterns[i][0] = -2;
					patterns[i][1] = 226;
					patterns[i][2] = 151;
					break;
				case 19:
					patterns[i][0] = -2;
					patterns[i][1] = 137;
					patterns[i][2] = 198;
					break;
				case 20:
					patterns[i][0] = -6;
					patterns[i][1] = 0;
					patterns[i][2] = 233;
					break;
				case 21:
					patterns[i][0] = -2;
					patterns[i][1] = 214;
					patterns[i][2] = 200;
					break;
				case 22:
					patterns[i][0] = -2;
					patterns[i][1] = 182;
					patterns[i][2] = 208;
					break;
				case 23:
					patterns[i][0] = -1;
					patterns[i][1] = 149;
					patterns[i][2] = 236;
					break;
				case 24:
					patterns[i][0] = -2;
					patterns[i][1] = 215;
					patterns[i][2] = 247;
					break;
				case 25:
					patterns[i][0] = -2;
					patterns[i][1] = 177;
					patterns[i][2] = 263;
					break;
				default:
					break;
				}
			}
			usedPatterns = 0;
		}

	}

	/**
	 * Only the gems move; flags, marks, counters and stored col and row stay with their slots.
	 */
	private void swapCells(int x1, int y1, int x2, int y2) {
		int tmp = cells[x1][y1].gem;
		cells[x1][y1].gem = cells[x2][y2].gem;
		cells[x2][y2].gem = tmp;
	}

	// マップカーソルの移動する
	private void moveCursor() {
		// 入力されてた方向(move)に移動
		switch (inputDirection) {
			// Directions 1 to 4 are up, down, left and right on the cursor's row and col, wrapping
			// at the edges, so left from col 0 goes to 7.
			case 1:
				cursor.row--;
				cursor.row = (cursor.row < 0 ? 7 : cursor.row);
				break;
			case 2:
				cursor.row++;
				cursor.row = (cursor.row > 7 ? 0 : cursor.row);
				break;
			case 3:
				cursor.col--;
				cursor.col = (cursor.col < 0 ? 7 : cursor.col);
				break;
			case 4:
				cursor.col++;
				cursor.col = (cursor.col > 7 ? 0 : cursor.col);
				break;
			default:
				break;
		}

		// With a selection, this move is the swap target: both highlights are cleared, and
		// direction records it for the edge check and the slide.
		if (cursor.flag == DISP_VISIBLE) {
			setCellState(cursor.col, cursor.row, DISP_INVISIBLE);
			setCellState(swapX, swapY, DISP_INVISIBLE);
			direction = inputDirection;
		}
	}

	/**
	 * Network mode starts waiting for a fire press and reports that to host, so host must be set
	 * before this call.
	 */
	public final void setControlMode(int mode) {
		controlMode = mode;
		if (mode == MODE_NET) {
			menuState = NET_STATE_WAIT;
			sendState(NET_STATE_WAIT);
		}
	}

	//状態をホストに通知
	private void sendState(int state) {
		// Sends the state with the current bonus and resets menuChoice to 0.
		host.notifyState(state, bonus);
		menuChoice = 0;
	}

	/**
	 * Returns the menu to no pattern selected; the notice is skipped once usedPatterns holds
	 * MAX_BAD_SET.
	 */
	final void reopenShop() {
		menuChoice = 0;
		menuState = NET_STATE_SETTING;
		if (usedPatterns != MAX_BAD_SET) {
			this.sendState(NET_STATE_SETTING);
		}
		matchLength = -1;
		savedLevel = 0;
	}

	/**
	 * In the network menu, matchLength is the selected pattern index: -1 means none, and 0 to 5
	 * stand for levels 1 to 6.
	 */
	public final void handleKey(int keyCode) {
		switch (controlMode) {
		case MODE_NORMAL:
			setDirection(keyCode);
			return;
		case MODE_NET:
			switch (menuState) {

			//OK待ち
			case NET_STATE_WAIT:
				if (keyCode == host.keyFire || keyCode == host.keyFire2) {
					menuState = NET_STATE_SETTING;
					this.sendState(NET_STATE_SETTING);
					this.matchLength = -1;
					cursorStart = 0;
					return;
				}
				return;
			case NET_STATE_SETTING:
				if (keyCode == host.keyFire || keyCode == host.keyFire2) {
					// Fire with nothing selected leaves the menu.
					if (matchLength == -1) {
						closeShop();
						return;
					}
					if (usedPatterns <= patterns.length) {
						if (menuChoice == 0) {
							if (host.canBuy) {
								// 選択したパターンを使用済みにする
								int patternLevel = matchLength + 1;
								for (int i = 0; i < patterns.length; i++) {
									if (patterns[i][0] + patternLevel == 0) {
										patterns[i][0] = patternLevel;
										itemsBought[patternLevel - 1]++;
										usedPatterns++;
										break;
									}
								}
								bonus -= 1500 + matchLength * 500;
								// Buying the last of the 26 entries grants 25000, sends state 10,
								// and parks usedPatterns at MAX_BAD_SET.
								if (usedPatterns == patterns.length) {
									bonus += 25000;
									host.notifyState(10, -1);
									System.out.println("isfull...");
									usedPatterns = MAX_BAD_SET;
								}
							}
							// -22 matches no case in this switch, so further keys are ignored
							// until menuState is set again.
							menuState = -22;
							return;
						}
						if (menuChoice == 1) {
							reopenShop();
							return;
						}
						return;
					}
					// Fire after usedPatterns has passed patterns.length leaves the menu.
					closeShop();
					return;
				}
				//攻撃したいパターン選択
				if (keyCode == host.keyLeft || keyCode == host.keyLeft2) {
					// Stepping left from index 0 deselects and resends SETTING; otherwise the new
					// index is sent and, when its level is sold out, reported to host with -1.
					if (matchLength > -1) {
						matchLength--;
						if (matchLength == -1) {
							menuState = NET_STATE_SETTING;
							this.sendState(NET_STATE_SETTING);
							return;
						}
						// 状態更新
						this.sendState(matchLength);

						int limit = itemLimit(matchLength);
						if (inStock(limit, matchLength) == false) {
							host.notifyState(matchLength, -1);
							return;
						}
					}
				} else if (keyCode == host.keyRight || keyCode == host.keyRight2) {
					// Right stops at index 5, the last level, and moves only while patterns
					// remain.
					if (usedPatterns <= this.patterns.length && matchLength < 5) {
						matchLength++;

						// 状態更新
						this.sendState(matchLength);

						int limit = itemLimit(matchLength);
						if (inStock(limit, matchLength) == false) {
							host.notifyState(matchLength, -1);
							return;
						}
					}

				} else if (keyCode == host.keyUp || keyCode == host.keyUp2) {
					// menuChoice stays at 0 or 1.
					if (menuChoice > 0) {
						menuChoice--;
					}

				} else if (keyCode == host.keyDown || keyCode == host.keyDown2) {
					if (menuChoice < 1) {
						menuChoice++;
					}
				}
				return;
			case NET_STATE_NONE:
				setDirection(keyCode);
				return;
			default:
				return;
			}
		default:
			return;
		}
	}

	/**
	 * Returns network mode to play and sets phase 1, so update runs the opening shuffle again;
	 * matchLength goes back to serving as the run counter, at 0.
	 */
	private void closeShop() {
		// 設定を抜けてプレイに戻る
		menuChoice = 0;
		menuState = NET_STATE_NONE;
		host.pendingData = null;
		matchLength = 0;
		phase = 1;
	}

	//---
	static int itemLimit(int length) {
		int retval = 0;
		switch (++length) {
		case 1:
			retval = 6;
			break;
		case 2:
			retval = 13;
			break;
		case 3:
			retval = 4;
			break;
		case 4:
		case 5:
		case 6:
			retval = 1;
			break;
		default:
			break;
		}
		return retval;
	}

	private boolean inStock(int limit, int item) {
		// item must be 0 to 5 to index itemsBought.
		if (itemsBought[item] < limit) {
			return true;
		}
		return false;
	}

	//---
	//キー操作準備
	private void setDirection(int keyCode) {
		if (keyCode == host.keyUp || keyCode == host.keyUp2) {
			inputDirection = 1; // UP
		} else if (keyCode == host.keyDown || keyCode == host.keyDown2) {
			inputDirection = 2; // DOWN
		} else if (keyCode == host.keyLeft || keyCode == host.keyLeft2) {
			inputDirection = 3; // LEFT
		} else if (keyCode == host.keyRight || keyCode == host.keyRight2) {
			inputDirection = 4; // RIGHT
		} else if (keyCode == host.keyFire || keyCode == host.keyFire2) {
			// Fire selects only before the level's clear condition is met: score under 500 in
			// network mode, gauge under 400 otherwise.
			if (controlMode == MODE_NET) {
				if (score < 500) {
					// 選択ボタン
					swapOrSelect();
				}

			} else {
				if (gauge < 400) {
					// 選択ボタン
					swapOrSelect();
				}
			}

		}
	}

	//マスの選択/選択解除
	private void swapOrSelect() {
		// Selecting clears any pending direction so the cursor does not jump, removes the hint
		// highlight, and restarts the idle count.
		if (cursor.flag == DISP_INVISIBLE) {
			cursor.flag = DISP_VISIBLE;
			inputDirection = 0;

			// 前のヒント表示を解除
			if (cells[selectedRow][selectedCol].flag == DISP_VISIBLE) {
				setCellState(selectedRow, selectedCol, DISP_INVISIBLE);
				moveCount = 0;
			}
			setCellState(cursor.col, cursor.row, DISP_VISIBLE);
		} else if (cursor.flag == DISP_VISIBLE) {
			cursor.flag = DISP_INVISIBLE;
			setCellState(cursor.col, cursor.row, DISP_INVISIBLE);
		}
	}

	public final void setListener(BoardRenderer listener) {
		this.listener = listener;
	}

	//---------------------------

	public int phase; // 現在の処理状態

	/**
	 * Must be set before startGame, since restartBoard calls it.
	 */
	private BoardRenderer listener;

	/**
	 * Hint cell recorded by resolveMatches; selectedRow is the first index into cells and
	 * selectedCol the second.
	 */
	public int selectedCol; //選択
	public int selectedRow;
	public Cell cursor; // カーソル 

	/**
	 * Previous cursor position during a swap; in the mode 1 shuffle, swapX is also the frame delay
	 * counter.
	 */
	public int swapX;
	public int swapY;

	private int lastGain; //最後の加点
	/**
	 * Sent with every sendState and spent on patterns.
	 */
	public int bonus; //net

	/**
	 * 1 after startGame, and -1 once the game ends.
	 */
	public int gameState; //ゲーム状態
	public Cell[][] cells; //マスリスト
	public GameConfig host;
	/**
	 * First-index line being replaced in STAT_FALL_REMOVE.
	 */
	private int fillRow;

	int matchLength; //連続数(net時はパターン選択)

	private int subState;
	/**
	 * Runs from 0 to 28 in steps of ANIME_INTERVAL.
	 */
	int slideProgress;
	/**
	 * SET_AUTO while no hint is recorded, and STAT_REMOKE once selectCell has recorded one.
	 */
	private int pendingAction;

	int direction;//現在の移動方向

	/**
	 * Chooses the phase 1 shuffle, case 1 or case 2.
	 */
	public int mode;

	public int score; //net

	/**
	 * MODE_NORMAL or MODE_NET, set through setControlMode before startGame.
	 */
	public int controlMode;

	public int menuState; //---net
	/**
	 * 0 ends the game and 400 clears the level; each run adds 15.
	 */
	public int gauge; //ゲージ(スコア代用)
	public int level; //現在のレベル
	/**
	 * Idle updates counted toward showing the hint after 100.
	 */
	private int moveCount; //操作カウント
	/**
	 * 0 or 1 in the purchase menu; -50 or below lets a cleared level advance.
	 */
	int menuChoice; //確認メニューの選択
	/**
	 * Start index of the current run in resolveMatches.
	 */
	int cursorStart;

	//---net変数
	int[][] patterns;
	/**
	 * Number of bought entries, or a sentinel of 30 or 100, either of which is above
	 * patterns.length.
	 */
	int usedPatterns;
	int savedLevel;
	/**
	 * Purchases per level, indexed by level minus 1.
	 */
	int[] itemsBought;
}
