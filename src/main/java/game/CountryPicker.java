/*
 * Lets the player pick a country with the keys. Up and down choose a first letter, left and right
 * choose a country listed under it, and fire stores the choice on the MIDlet and shows the score
 * form. The letter index and the country row are the same number, so row n of the table belongs to
 * the nth letter. Every row ends with "other", and two rows hold only that entry. paint and
 * handleKey read and update the same row and column pair, both called by the owning canvas.
 */
package game;

import engine.GameConfig;
import javax.microedition.lcdui.Graphics;

final class CountryPicker {
    /**
     * Index into both letters and countries. handleKey keeps it in 0..25, which relies on the
     * table having exactly 26 rows.
     */
    private int row;
    /**
     * Position within the current row. It is reset to 0 whenever row changes, so it never points
     * past the end of a shorter row.
     */
    private int column;
    private String[][] countries;
    private String[] letters;
    private final GameCanvas screen;

    CountryPicker(GameCanvas screen) {
        this.screen = screen;
        this.row = 0;
        this.column = 0;
        this.letters = new String[] { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z" };
        this.countries = new String[][] {
        { "Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other" },
        { "Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other" },
        { "Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other" },
        { "Denmark", "other" },
        { "Ecuador", "Egypt", "Estonia", "Ethiopia", "other" },
        { "Finland", "France", "other" },
        { "Germany", "Ghana", "Greece", "other" },
        { "Hong Kong", "Hungary", "other" },
        { "India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other" },
        { "Jamaica", "Japan", "Jordan", "other" },
        { "Kazakhstan", "Kenya", "Kuwait", "other" },
        { "Latvia", "Lebanon", "Libya", "Lithuania", "other" },
        { "Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other" },
        { "Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other" },
        { "Oman", "other" },
        { "Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other" },
        { "Qatar", "other" },
        { "Romania", "Russia", "other" },
        { "Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other" },
        { "Taiwan", "Tanzania", "Thailand", "Turkey", "other" },
        { "Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other" },
        { "Venezuela", "Vietnam", "other" },
        { "other" },
        { "other" },
        { "Yemen", "other" },
        { "Zambia", "Zimbabwe", "other" }
        };
    }

    final void paint(Graphics g) {
        TextRenderer.draw(g, "select your country", GameConfig.screenWidth / 2, 105, GameConfig.normalFont);
        // only 15 letters fit on a line; past the 15th the strip scrolls with the selection
        for (int i = 0; i < 15; ++i) {
            // While the selected letter is among the first 15, the strip shows letters 0 to 14 and
            // highlights the slot equal to row. Otherwise the window shifts so the selected letter
            // always sits in the last slot: for row 20, slot i shows letter i + 6, giving letters
            // 6 to 20 with slot 14 highlighted.
            if (this.row < 15) {
                if (i == this.row) {
                    // Slots are 10 pixels apart starting at x 48, so slot 14 lands at x 188.
                    TextRenderer.draw(g, this.letters[i], 18 + i * 10 + 30, 120, screen.gameData.selectedFont);
                } else {
                    TextRenderer.draw(g, this.letters[i], 18 + i * 10 + 30, 120, GameConfig.normalFont);
                }
            } else if (i == 14) {
                TextRenderer.draw(g, this.letters[i + this.row - 14], 18 + i * 10 + 30, 120, screen.gameData.selectedFont);
            } else {
                TextRenderer.draw(g, this.letters[i + this.row - 14], 18 + i * 10 + 30, 120, GameConfig.normalFont);
            }
        }
        // Lists every entry of the selected letter down the centre, 10 pixels apart from y 137 (22
        // + 50 + 10 + 5 + 50), with the column entry highlighted.
        for (int i = 0; i < this.countries[this.row].length; ++i) {
            if (i == this.column) {
                TextRenderer.draw(g, this.countries[this.row][i], GameConfig.screenWidth / 2, 22 + i * 10 + 50 + 10 + 5 + 50, screen.gameData.selectedFont);
                continue;
            }
            TextRenderer.draw(g, this.countries[this.row][i], GameConfig.screenWidth / 2, 22 + i * 10 + 50 + 10 + 5 + 50, GameConfig.normalFont);
        }
    }

    /**
     * Each action matches two key codes from gameData. A key matching none of them changes
     * nothing.
     */
    final void handleKey(int keyCode) {
        if (keyCode == screen.gameData.keyUp || keyCode == screen.gameData.keyUp2) {
            // Moving up from the first letter wraps to the last (0 + 25 = 25), and moving down
            // from 25 wraps back to 0.
            if (this.row <= 0) {
                this.row += 25;
            } else {
                --this.row;
            }
            this.column = 0;
            return;
        }
        if (keyCode == screen.gameData.keyDown || keyCode == screen.gameData.keyDown2) {
            if (this.row >= 25) {
                this.row = 0;
            } else {
                ++this.row;
            }
            this.column = 0;
            return;
        }
        if (keyCode == screen.gameData.keyLeft || keyCode == screen.gameData.keyLeft2) {
            // Left and right wrap within the current row. Left from 0 goes to length - 1, which is
            // 6 in the seven-entry first row, and right from the last entry goes back to 0.
            if (this.column <= 0) {
                this.column += this.countries[this.row].length - 1;
            } else {
                --this.column;
            }
            return;
        }
        if (keyCode == screen.gameData.keyRight || keyCode == screen.gameData.keyRight2) {
            if (this.column >= this.countries[this.row].length - 1) {
                this.column = 0;
            } else {
                ++this.column;
            }
            return;
        }
        if (keyCode == screen.gameData.keyFire || keyCode == screen.gameData.keyFire2) {
            // Only stores the chosen string and switches the display. row and column keep their
            // values, so the picker reopens on the same entry.
            screen.midlet.playerCountry = this.countries[this.row][this.column];
            screen.midlet.display.setCurrent(screen.scoreForm);
            return;
        }
    }
}
