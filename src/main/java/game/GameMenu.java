/*
 * Drives the game's menu-type screens as a small state machine keyed by an integer. setState
 * prepares a screen, paint draws it according to that state, and handleKey moves between states or
 * hands control back to the canvas. State 0 is the main list, 10, 21 and 99 are other selectable
 * lists, 1, 2, 4, 5, 7, 211 and 212 are text panels, 3 is the top-score table, and 30 is a two-way
 * choice held in the canvas's levelScore. Besides cursor and state here, the shared GameCanvas
 * fields (state, levelScore, counter, gameData, scoreForm, countryPicker) carry the data between
 * these methods.
 */
package game;

import engine.GameConfig;
import javax.microedition.lcdui.Graphics;

final class GameMenu {
    /**
     * Index of the highlighted entry in gameData.menuItems. Every setState call resets it to 0.
     */
    private int cursor;
    /**
     * Current menu screen id. It is set through setState except in one place in handleKey that
     * assigns it directly.
     */
    int state;
    private final GameCanvas screen;

    /**
     * setState runs at construction, so the given screen is prepared and the canvas switched to
     * the menu as soon as the menu exists.
     */
    GameMenu(GameCanvas screen, int state) {
        this.screen = screen;
        this.setState(state);
    }

    final void setState(int state) {
        // Every call puts the canvas in MenuScreen first. A caller that wants a different canvas
        // state must assign it after calling setState, as handleKey does for state 6.
        screen.state = GameCanvas.MenuScreen;
        this.state = state;
        switch (this.state) {
            // Returning to the main list drops the score form and the country picker. The state 7
            // handler creates them again when they are null.
            case 0: {
                if (screen.scoreForm != null) {
                    screen.scoreForm = null;
                }
                if (screen.countryPicker != null) {
                    screen.countryPicker = null;
                }
                screen.gameData.loadScreen(state);
                screen.gameData.showFrame(94, 25, 25);
                break;
            }
            // Panel states prepare their text through showHelp, starting on page 0. paint later
            // draws it with GameConfig.panel.
            case 1: {
                screen.showHelp(state, 0, 25);
                screen.gameData.showFrame(100, 50, 12);
                break;
            }
            case 2: {
                screen.showHelp(state, 0, 25);
                screen.gameData.showFrame(99, 50, 12);
                break;
            }
            case 4: {
                screen.showHelp(state, 0, 20);
                screen.gameData.showFrame(94, 50, 15);
                // bottomOffset places the key labels of states 4 and 7 at screenHeight - 58.
                screen.gameData.bottomOffset = 58;
                break;
            }
            case 5: {
                screen.showHelp(state, 0, 22);
                screen.gameData.showFrame(95, 50, 15);
                break;
            }
            case 7: {
                screen.showHelp(state, 0, 20);
                screen.gameData.showFrame(94, 50, 12);
                screen.gameData.bottomOffset = 58;
                break;
            }
            case 10: {
                screen.gameData.loadScreen(state);
                screen.gameData.showFrame(94, 25, 25);
                System.out.println("10000");
                break;
            }
            case 21: {
                screen.gameData.loadScreen(state);
                screen.gameData.showFrame(94, 25, 25);
                break;
            }
            // State 30 loads nothing. It only starts its choice at 1, and the left and right keys
            // switch it between 1 and 2.
            case 30: {
                screen.levelScore = 1;
                break;
            }
            case 99: {
                screen.gameData.loadScreen(state);
                screen.gameData.showFrame(94, 25, 25);
                break;
            }
            case 211: {
                screen.gameData.showFrame(114, 25, 13);
                screen.showHelp(state, 0, 25);
                break;
            }
            case 212: {
                screen.gameData.showFrame(114, 25, 13);
                screen.showHelp(state, 0, 25);
                break;
            }
        }
        // States not listed above, such as 3, -20 or 66, only record the id, but the cursor is
        // reset for them too.
        this.cursor = 0;
    }

    final void paint(Graphics g) {
        // Clearing to black first means nothing from the previous screen survives where the
        // background does not cover the display.
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        screen.drawBackground(g);
        switch (this.state) {
            case 0:
            case 10:
            case 21:
            case 99: {
                // The entries, their start y and their spacing come from gameData, so the entry
                // count and layout follow whichever list was loaded for this state.
                final String[] menuItems = screen.gameData.menuItems;
                final int menuY = screen.gameData.menuY;
                final int menuSpacing = screen.gameData.menuSpacing;
                for (int j = 0; j < menuItems.length; ++j) {
                    if (j == this.cursor) {
                        TextRenderer.draw(g, menuItems[j], GameConfig.screenWidth / 2, menuY + j * menuSpacing, screen.gameData.selectedFont);
                    }
                    else {
                        TextRenderer.draw(g, menuItems[j], GameConfig.screenWidth / 2, menuY + j * menuSpacing, GameConfig.normalFont);
                    }
                }
                // the cursor image sits to the right of the selected entry, offset by its text width
                int right = 0;
                int top = 0;
                // For example, with the cursor on entry 4, menuY 150 and spacing 20, top is 230,
                // and the image is drawn 60 pixels right of centre at y 222. A cursor above 6
                // leaves both offsets 0, putting the image at the top edge.
                switch (this.cursor) {
                    default: {
                        right = 0;
                        top = 0;
                        break;
                    }
                    case 0:
                    case 1:
                    case 2:
                    case 3: {
                        right = 40;
                        top = menuY + this.cursor * menuSpacing;
                        break;
                    }
                    case 4:
                    case 5: {
                        right = 60;
                        top = menuY + this.cursor * menuSpacing;
                        break;
                    }
                    case 6: {
                        right = 30;
                        top = menuY + this.cursor * menuSpacing;
                        break;
                    }
                }
                g.drawImage(screen.view.resultImage, GameConfig.screenWidth / 2 + right, top - 8, Graphics.HCENTER | Graphics.TOP);
                break;
            }
            case 1:
            case 2:
            case 6:
            case 7:
            case 30:
            case 211:
            case 212: {
                switch (this.state) {
                    case 1:
                    case 2: {
                        GameConfig.panel.draw(g, screen.gameData.menuY, screen.gameData.menuSpacing, GameConfig.normalFont);
                        // marker for the current help page
                        switch (screen.levelScore) {
                            // In states 1 and 2 levelScore doubles as the help page number. Page 0
                            // shows a closing brace and page 1 an opening one, both at y 190.
                            case 0: {
                                TextRenderer.draw(g, "}", GameConfig.screenWidth / 2, 190, GameConfig.normalFont);
                                break;
                            }
                            case 1: {
                                TextRenderer.draw(g, "{", GameConfig.screenWidth / 2, 190, GameConfig.normalFont);
                                break;
                            }
                        }
                        break;
                    }
                    case 5: {
                        GameConfig.panel.draw(g, 70, 12, GameConfig.normalFont);
                        break;
                    }
                    // Yes sits at the left margin for the star key and No at the right for the
                    // hash key, matching the state 7 branch of handleKey.
                    case 7: {
                        GameConfig.panel.draw(g, screen.gameData.menuY, screen.gameData.menuSpacing, GameConfig.normalFont);
                        TextRenderer.draw(g, "No(#)", GameConfig.screenWidth - screen.gameData.menuX, GameConfig.screenHeight - screen.gameData.bottomOffset, GameConfig.normalFont);
                        TextRenderer.draw(g, "Yes(*)", screen.gameData.menuX, GameConfig.screenHeight - screen.gameData.bottomOffset, GameConfig.normalFont);
                        break;
                    }
                    // States 6, 30, 211 and 212 land here. Only 211 and 212 add a title 20 pixels
                    // above the panel start.
                    default: {
                        if (this.state == 211) {
                            TextRenderer.draw(g, "Time Mode", GameConfig.screenWidth / 2, screen.gameData.menuY - 20, GameConfig.normalFont);
                        } else if (this.state == 212) {
                            TextRenderer.draw(g, "Build Mode", GameConfig.screenWidth / 2, screen.gameData.menuY - 20, GameConfig.normalFont);
                        }
                        GameConfig.panel.draw(g, screen.gameData.menuY, screen.gameData.menuSpacing, GameConfig.normalFont);
                        break;
                    }
                }
                break;
            }
            case 3: {
                TextRenderer.draw(g, "Top Score", GameConfig.screenWidth / 2, 100, GameConfig.normalFont);
                TextRenderer.draw(g, "Top 5", 75, 120, GameConfig.normalFont);
                TextRenderer.draw(g, "Score", 157, 120, GameConfig.normalFont);
                // White 1-pixel rules are drawn 17 pixels apart from y 135, and the rank and score
                // rows start 4 pixels lower at y 139, 17 pixels apart. Only ranks and scores are
                // drawn, not the stored names.
                g.setColor(16777215);
                int i;
                for (i = 0; i < 5; ++i) {
                    g.fillRect(45, 95 + i * 17 + 10 + 30, 150, 1);
                }
                for (i = 0; i < 5; ++i) {
                    TextRenderer.draw(g, String.valueOf(i + 1), 80, 39 + i * 17 + 60 + 10 + 30, GameConfig.normalFont);
                }
                for (i = 0; i < 5; ++i) {
                    TextRenderer.draw(g, String.valueOf(screen.midlet.topScores[i]), 157, 39 + i * 17 + 60 + 10 + 30, GameConfig.normalFont);
                }
                break;
            }
            // State 4 adds the Back and Continue key labels. State 5 shows only the panel.
            case 4:
            case 5: {
                GameConfig.panel.draw(g, screen.gameData.menuY, screen.gameData.menuSpacing, GameConfig.normalFont);
                if (this.state == 4) {
                    TextRenderer.draw(g, "Back(#)", GameConfig.screenWidth - screen.gameData.menuX, GameConfig.screenHeight - screen.gameData.bottomOffset, GameConfig.normalFont);
                    TextRenderer.draw(g, "Continue(*)", screen.gameData.menuX + 10, GameConfig.screenHeight - screen.gameData.bottomOffset, GameConfig.normalFont);
                }
                break;
            }
        }
    }

    /**
     * Each key is compared with two codes from gameData, so either mapping works. A key with no
     * meaning in the current state changes nothing.
     */
    final void handleKey(final int key) {
        switch (this.state) {
            // Step reached from the -20 choice. Fire goes back to -20 through setState, which also
            // returns the canvas to MenuScreen.
            case -200: {
                if (key == screen.gameData.keyFire || key == screen.gameData.keyFire2) {
                    this.setState(-20);
                    break;
                }
                break;
            }
            case 1: {
                if (key == screen.gameData.keyFire || key == screen.gameData.keyFire2) {
                    // Fire continues to the list in state 10, while the same key in state 2
                    // returns to the main list.
                    this.setState(10);
                }
                else if (key == screen.gameData.keyRight || key == screen.gameData.keyRight2) {
                    // Right only acts on page 0 and left only on page 1, as read from levelScore.
                    // A press already at that edge does nothing, and showHelp switches the page.
                    if (screen.levelScore == 0) {
                        screen.showHelp(state, 1, 26);
                        break;
                    }
                }
                else if (key == screen.gameData.keyLeft || key == screen.gameData.keyLeft2) {
                    if (screen.levelScore == 1) {
                        screen.showHelp(state, 0, 25);
                        break;
                    }
                }
                break;
            }
            case 2: {
                if (key == screen.gameData.keyFire || key == screen.gameData.keyFire2) {
                    this.setState(0);
                }
                else if (key == screen.gameData.keyRight || key == screen.gameData.keyRight2) {
                    if (screen.levelScore == 0) {
                        screen.showHelp(state, 1, 25);
                        break;
                    }
                }
                else if (key == screen.gameData.keyLeft || key == screen.gameData.keyLeft2) {
                    if (screen.levelScore == 1) {
                        screen.showHelp(state, 0, 25);
                        break;
                    }
                }
                break;
            }
            case 3:
            case 5: {
                if (key == screen.gameData.keyFire || key == screen.gameData.keyFire2) {
                    this.setState(0);
                    break;
                }
                break;
            }
            case 4: {
                // Hash returns to the main list. Star zeroes the canvas counter and then switches
                // the canvas to ScoreWaitScreen.
                if (key == screen.gameData.keyHash || key == screen.gameData.keyHash2) {
                    this.setState(0);
                    break;
                }
                if (key == screen.gameData.keyStar || key == screen.gameData.keyStar2) {
                    screen.counter = 0;
                    screen.state = GameCanvas.ScoreWaitScreen;
                    break;
                }
                break;
            }
            case 6: {
                // Any key leaves state 6. setState(66) forces MenuScreen, so the canvas state 6
                // must be assigned after it to take effect.
                this.setState(66);
                screen.state = 6;
                break;
            }
            case 7: {
                // Star opens the country picker. Both helpers are created only if absent, the
                // model's level is copied into levelScore and passed to the score form with true,
                // and the canvas switches to CountryScreen.
                if (key == screen.gameData.keyStar || key == screen.gameData.keyStar2) {
                    if (screen.countryPicker == null) {
                        screen.countryPicker = new CountryPicker(screen);
                    }
                    if (screen.scoreForm == null) {
                        screen.scoreForm = new SubmitScoreForm(screen.midlet);
                    }
                    screen.levelScore = screen.model.level;
                    screen.scoreForm.setScoreState(true, screen.levelScore);
                    screen.state = GameCanvas.CountryScreen;
                }
                else if (key == screen.gameData.keyHash || key == screen.gameData.keyHash2) {
                    // Hash saves without asking for details. The form gets false and the level,
                    // its name and email fields are set to AAA and copied to the MIDlet, and the
                    // record is saved. saveScores must run before setState(0), because that call
                    // discards the score form.
                    if (screen.scoreForm == null) {
                        screen.scoreForm = new SubmitScoreForm(screen.midlet);
                    }
                    screen.levelScore = screen.model.level;
                    screen.scoreForm.setScoreState(false, screen.levelScore);
                    screen.scoreForm.nameField.setString("AAA");
                    screen.scoreForm.emailField.setString("AAA");
                    screen.scoreForm.midlet.playerName = screen.scoreForm.nameField.getString();
                    screen.scoreForm.midlet.playerEmail = screen.scoreForm.emailField.getString();
                    screen.scoreForm.saveScores();
                    this.setState(0);
                    screen.state = GameCanvas.MenuScreen;
                    break;
                }
                break;
            }
            default: {
                // Fire acts on the highlighted entry of the current list. The left and right
                // branches below move that entry.
                if (key == screen.gameData.keyFire || key == screen.gameData.keyFire2) {
                    switch (this.state) {
                        case -20: {
                            switch (this.cursor) {
                                case 0: {
                                    this.setState(0);
                                    break;
                                }
                                default: {
                                    screen.counter = 0;
                                    screen.levelScore = 1;
                                    // Assigned directly instead of through setState, so nothing is
                                    // loaded, the cursor is kept and the canvas state stays
                                    // unchanged.
                                    this.state = -200;
                                    break;
                                }
                            }
                            break;
                        }
                        case 0: {
                            // Cursor 0 opens state 10 with levelScore 0 and the sound stopped. 1
                            // opens state 21, 2 toggles sound and stays here, 3 to 5 open the
                            // screens of the same number, and 6 stops the sound and exits.
                            switch (this.cursor) {
                                case 0: {
                                    this.setState(10);
                                    screen.levelScore = 0;
                                    screen.gameData.stopSound();
                                    break;
                                }
                                case 1: {
                                    this.setState(21);
                                    break;
                                }
                                case 2: {
                                    screen.gameData.toggleSound();
                                    break;
                                }
                                case 3: {
                                    this.setState(3);
                                    break;
                                }
                                case 4: {
                                    this.setState(4);
                                    break;
                                }
                                case 5: {
                                    this.setState(5);
                                    break;
                                }
                                case 6: {
                                    screen.gameData.stopSound();
                                    screen.midlet.exit();
                                    break;
                                }
                            }
                            break;
                        }
                        case 10: {
                            // The cursor index in state 10 is passed as the control mode before
                            // the level restarts. menuItems is cleared afterwards.
                            screen.model.setControlMode(this.cursor);
                            screen.restartLevel();
                            screen.gameData.menuItems = null;
                            break;
                        }
                        case 21: {
                            // Cursor 0 returns to the main list. 1 and 2 open the Time Mode and
                            // Build Mode panels 211 and 212, whose fire key comes back here.
                            switch (this.cursor) {
                                case 0: {
                                    this.setState(0);
                                    break;
                                }
                                case 1: {
                                    this.setState(211);
                                    break;
                                }
                                case 2: {
                                    this.setState(212);
                                    break;
                                }
                            }
                            break;
                        }
                        case 30: {
                            // Fire ends the choice by returning the canvas to GameScreen and
                            // resetting levelScore to 0.
                            screen.state = GameCanvas.GameScreen;
                            screen.levelScore = 0;
                            break;
                        }
                        case 99: {
                            // Cursor 0 resumes play, and 1 restarts the level at phase 1. 2
                            // releases the room images and the score helpers, runs the garbage
                            // collector and returns to the main list. 3 exits.
                            switch (this.cursor) {
                                case 0: {
                                    screen.state = GameCanvas.GameScreen;
                                    screen.paused = false;
                                    break;
                                }
                                case 1: {
                                    screen.restartLevel();
                                    screen.model.phase = 1;
                                    screen.gameData.overlayItems = null;
                                    break;
                                }
                                case 2: {
                                    screen.view.releaseRoomImages();
                                    screen.gameData.overlayItems = null;
                                    screen.scoreForm = null;
                                    screen.countryPicker = null;
                                    System.gc();
                                    // Goes through screen.menu rather than this object, then sets
                                    // MenuScreen again.
                                    screen.menu.setState(0);
                                    screen.state = GameCanvas.MenuScreen;
                                    break;
                                }
                                case 3: {
                                    screen.midlet.exit();
                                    break;
                                }
                            }
                            break;
                        }
                        case 211:
                        case 212: {
                            this.setState(21);
                            break;
                        }
                    }
                } else if (key == screen.gameData.keyRight || key == screen.gameData.keyRight2) {
                    switch (this.state) {
                        case 0:
                        case 10:
                        case 21:
                        case 99: {
                            // Right wraps forward: with 7 items, cursor 6 becomes (6 + 1) % 7 = 0.
                            // In state 30 it instead selects choice 2.
                            this.cursor = (this.cursor + 1) % screen.gameData.menuItems.length;
                            break;
                        }
                        case 30: {
                            screen.levelScore = 2;
                            return;
                        }
                    }
                } else if (key == screen.gameData.keyLeft || key == screen.gameData.keyLeft2) {
                    switch (this.state) {
                        case 0:
                        case 10:
                        case 21:
                        case 99: {
                            // Left wraps backward: with seven items, cursor 0 becomes -1 and then
                            // -1 + 7 = 6.
                            --this.cursor;
                            if (this.cursor < 0) {
                                this.cursor += screen.gameData.menuItems.length;
                                return;
                            }
                            break;
                        }
                        case 30: {
                            screen.levelScore = 1;
                            break;
                        }
                    }
                }
                break;
            }
        }
    }
}
