/*
 * Turns keypad presses into debug commands. Keys build up in buffer, and a '*', then one of the
 * codes, then a '#' sets matched and stores that code's index in selected. While matched, further
 * keys are gathered as digits until '#'. At that point onKey parses them as a decimal number and
 * applies it according to selected: index 0 loads another level, 1 sets the hero's energy and 2
 * its move step. A '*' at any time abandons the sequence. paint draws a panel for index 0 or 1
 * and, while matched, a header showing the code and the typed text.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CheatInput {

    /**
     * The position in this array is what selected holds. Indexes 3 to 5 also match, but onKey has
     * no branch for them.
     */
    private final String[] codes = {"4357", "636", "377", "53835", "25663", "77333"};
    private String input = "";
    private boolean matched;
    private int selected = -1;
    private StringBuffer buffer;
    /**
     * Static, so every instance uses the host passed to the most recently constructed one.
     */
    private static GameCanvas host;

    public CheatInput(GameCanvas host) {
        this.host = host;
        buffer = new StringBuffer();
    }

    public final void onKey(int key) {
        // 42 is '*', 35 is '#'
        if (key == 42) {
            input = "";
            clearBuffer();
            matched = false;
        }
        // A '*' clears the state above and, with matched now false, reaches handleKey, which puts
        // the '*' at the start of the fresh buffer.
        if (matched) {
            if (key == 35) {
                // parse the typed digits as a decimal number
                char[] cs = input.toCharArray();
                int number = 0;
                // Worked example for "123": the digits get weights 100, 10 and 1, so number is 100
                // + 20 + 3 = 123.
                for (int idx = 0; idx < cs.length; idx++) {
                    int digit = cs[idx] - 48;
                    int power = cs.length - idx - 1;
                    int factor = 10;
                    int weight;
                    if (power == 0) {
                        weight = 1;
                    } else {
                        // Starting from 10, the loop multiplies by 10 another power - 1 times, so
                        // power 2 gives 100 and power 1 keeps 10. Characters below '0' give
                        // negative digits, which can make number negative.
                        for (int k = 1; k < power; k++) {
                            factor *= 10;
                        }
                        weight = factor;
                    }
                    number += digit * weight;
                }
                // A # with no digit after the code, or a level the game does not have, only
                // closes the panel.
                switch (buffer.length() == 0 || selected == 0 && (number < 0 || number >= EnemyPool.levelTable.length) ? -1 : selected) {
                    case 1:
                        GameCanvas.hero.energy = number;
                    break;
                    case 2:
                        // Cast to byte keeps only the low 8 bits, so 300 becomes 44. The hero's
                        // walk takes its step from the hero's row of moveStepTable.
                        Unit.moveStepTable[GameCanvas.hero.type] = (byte) number;
                    break;
                    case 0:
                        // Another level starts afresh; the level being played is loaded again
                        // with what is left of it.
                        if (number != GameCanvas.level) {
                            host.resetGame();
                        } else {
                            EnemyPool.keepSurvivors();
                        }
                        GameCanvas.updateAll();
                        // Drops image slots 0 and 2 to 5, and slot 11, so the collector can
                        // reclaim them before the new level's images load; slot 1 is kept.
                        for (int i = 0; i < 6; i++) {
                            if (i != 1) {
                                EnemyPool.images[i] = null;
                            }
                        }
                        EnemyPool.images[11] = null;
                        System.gc();
                        // The byte cast cannot overflow, because this branch runs only when number
                        // is between 0 and levelTable.length - 1.
                        GameCanvas.level = (byte) number;
                        GameCanvas.sceneId = EnemyPool.levelTable[GameCanvas.level][0];
                        Player.firstSpawn = true;
                        int imageIndex = 0;
                        try {
                            // Only map images still null are loaded. A failed load is printed and
                            // skips the remaining slots, including slot 11.
                            for (;  imageIndex < 6; imageIndex++) {
                                if (EnemyPool.mapImages[imageIndex] == null) {
                                    EnemyPool.mapImages[imageIndex] = Image.createImage(EnemyPool.resourcePath(new StringBuffer().append("M").append(imageIndex).toString()));
                                }
                            }
                            if(EnemyPool.images[11] == null){
                                EnemyPool.images[11] = Image.createImage(EnemyPool.resourcePath("R9"));
                            }
                        } catch (IOException ex) {
                            System.out.println("load err");
                        }
                        GameCanvas.state = 3;
                        GameCanvas.subState = 2;
    
                    break;
                }
                // Every '#' while matched ends the command and resets all four fields, whether or
                // not a branch ran.
                input = "";
                clearBuffer();
                matched = false;
                selected = -1;
            } else {
                // After a match, typed keys go to the buffer. A 16th character empties it, so
                // input restarts from blank.
                buffer.append((char) key);
                if (buffer.length() > 15) {
                    clearBuffer();
                }
                input = buffer.toString();
            }
        } else {
            handleKey(key);
        }
    }

    /**
     * Collects keys until '#', then tests whether the buffer has the form '*' + code + '#'.
     */
    private void handleKey(int key) {
        buffer.append((char) key);
        if (buffer.length() > 15) {
            clearBuffer();
        }
        if (key == 35) {
            if (buffer.length() > 0 && buffer.charAt(0) == '*') {
                // Drops the leading '*' and the trailing '#': "*636#" gives "636", which matches
                // index 1.
                input = buffer.toString().substring(1, buffer.length() - 1);
                for (int codeIndex = 0; codeIndex < codes.length; codeIndex++) {
                    String code = codes[codeIndex];
                    if (input.equals(code)) {
                        matched = true;
                        selected = codeIndex;
                        // The prompt stands in input until the first digit replaces it, and paint
                        // shows it after the code.
                        input = "输入数字或按#键";
                        clearBuffer();
                        return;
                    }
                }
            }
            // Any '#' that does not complete a code empties input and buffer but leaves selected
            // as it was.
            input = "";
            clearBuffer();
        }
    }

    /**
     * Empties the buffer in place, so the one StringBuffer is reused across entries.
     */
    private void clearBuffer() {
        this.buffer.delete(0, buffer.length());
        this.buffer.ensureCapacity(0);
        System.gc();
    }

    public final void paint(Graphics graphics) {
        try {
            // The panels depend on selected alone, so after '*' abandons a match they keep drawing
            // until another command completes.
            switch (selected) {
                case 0:
                    graphics.setColor(0x000000);
                    graphics.fillRect(3, 3, host.getWidth() - 6, host.getHeight() - 6);
                    graphics.setColor(0xFFF000);
                    // Anchor 17 is HCENTER|TOP and 20 is TOP|LEFT. The code rows start at y 30 and
                    // step down 20 pixels each.
                    graphics.drawString("功能键列表", host.getWidth() >> 1, 20, 17);
                    for (int i = 0; i < codes.length; i++) {
                        graphics.drawString(codes[i], 6, 30 + (i * 20), 20);
                    }
                break;
                case 1:
                	graphics.setColor(0xFFF000);
                    graphics.drawString("totalMemory:" + Runtime.getRuntime().totalMemory(), 5, host.getHeight() >> 1, 20);
                    graphics.drawString("freeMemory" + Runtime.getRuntime().freeMemory(), 5, (host.getHeight() >> 1) + 20, 20);
                    System.gc();
                break;
            }
            if (matched) {
                // The clip is widened to the whole screen first, so earlier drawing cannot cut off
                // the 20-pixel header bar.
                graphics.setClip(0, 0, host.getWidth(), host.getHeight());
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, host.getWidth(), 20);
                graphics.setColor(0x000000);
                graphics.fillRect(1, 1, host.getWidth() - 2, 18);
                graphics.setColor(0xFFF000);
                graphics.drawString("[" + codes[selected] + "] " + input, 5, 5, 20);
            }
        }catch(Exception ex){
            System.out.println("paint spec "+ex);
        }
    }
}
