/*
 * Runs the opening screens: a question whether to turn music on, a scene drawn from the static
 * script table, and a title screen with a blinking continue prompt. update reads the presses
 * latched by GameScreen and moves phase from 1 to 3, or from 3 hands control to GameManager state
 * 12; render draws whatever phase holds. reset also jumps to phase 3. Before phase 2 is drawn,
 * script and sprites must already hold the scene, because render indexes them without checks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogScreen
{
    public int sceneId;
    public Image[] sprites;
    public static int[][][] script;
    public byte phase = 1;
    public int flashPhase = 0;
    
    /**
     * Releases any open sound player, so no track carries over into these screens.
     */
    public DialogScreen()
    {
        SoundPlayer.release();
    }
    
    public final void reset() {
        phase = 3;
        Draw.clear();
    }
    
    /**
     * Phase 1 asks whether to enable music: one soft key sets musicOn true, the other or
     * GameManager.isDone() sets it false, and either moves to phase 3.
     */
    public final void update() {
        SoundPlayer.isPlaying();
        
        switch (phase) {
            case 1:
                // 65536 is the flag keyToFlag gives for codes -6, -21 and 21, the key under the
                // "是" label drawn at bottom left.
                if (GameScreen.isPressed(65536)) {
                    GameUtil.musicOn = true;
                    phase = 3;
                    return;
                }
                // 131072 is the flag for codes -7, -22 and 22, the key under the "否" label at
                // bottom right.
                if (GameScreen.isPressed(131072) || GameManager.isCancelHeld()) {
                    GameUtil.musicOn = false;
                    phase = 3;
                    return;
                }
                break;
            case 3:
                // A mask of -1 has every bit set, so any latched press continues, including the
                // pointer flag and unknown keys.
                if (GameScreen.isPressed(-1))
                    GameManager.instance().setState((byte) 12);
                break;
            default:
                break;
        }
    }
    
    public final void render(Graphics g) {
        // setColor uses only the low 24 bits, so this is plain black.
        g.setColor(0xff000000);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        g.setFont(GameUtil.defaultFont);
        
        switch (phase) {
            case 1:
                g.setColor(16777215);
                // Subtraction binds tighter than >>, so this is (width - textWidth) / 2; e.g. a
                // screen 240 wide and text 84 wide gives x = 78. Anchor 20 is TOP | LEFT.
                g.drawString("是否开启音乐?", GameScreen.screenWidth - GameUtil.defaultFont.stringWidth("是否开启音乐?") >> 1, GameScreen.screenHeight - GameUtil.defaultFont.getHeight() >> 1, 20);
                g.drawString("是", 0, GameScreen.screenHeight - GameUtil.defaultFont.getHeight(), 20);
                g.drawString("否", GameScreen.screenWidth - GameUtil.defaultFont.stringWidth("否"), GameScreen.screenHeight - GameUtil.defaultFont.getHeight(), 20);
                return;
            case 2:
                // Each script row starts with a command kind in element 0; the meaning of the
                // remaining elements depends on that kind.
                for (int i = 0; i < script[sceneId].length; i++) {
                    switch (script[sceneId][i][0]) {
                        case 0:
                            int anchor = 0;
                            // Element 5 selects the anchor passed to Draw.drawImage: 0 gives 0, 1
                            // gives 2, 2 gives 1, and any other value leaves 0.
                            switch (script[sceneId][i][5]) {
                                case 0:
                                    anchor = 0;
                                    break;
                                case 1:
                                    anchor = 2;
                                    break;
                                case 2:
                                    anchor = 1;
                                    break;
                            }
                            
                            Draw.drawImage(g, sprites[script[sceneId][i][1]], script[sceneId][i][2], script[sceneId][i][3], anchor);
                            
                            // A nonzero element 4 is a colour filled over a box the size of the
                            // sprite, placed at the same x and y.
                            if (script[sceneId][i][4] != 0) {
                                Draw.fillBox(g, script[sceneId][i][2], script[sceneId][i][3], sprites[script[sceneId][i][1]].getWidth(), sprites[script[sceneId][i][1]].getHeight(), script[sceneId][i][4]);
                            }
                            break;
                        
                        case 1:
                            Draw.fillBox(g, script[sceneId][i][1], script[sceneId][i][2], script[sceneId][i][3], script[sceneId][i][4], script[sceneId][i][5]);
                            break;
                        
                        case 2:
                            // A new MenuItem is built on every frame, with its id offset by 45
                            // from element 1.
                            MenuItem item = new MenuItem(45 + script[sceneId][i][1], script[sceneId][i][2], script[sceneId][i][3], (byte) 2);
                            item.setAction(script[sceneId][i][4], script[sceneId][i][5]);
                            item.draw(g);
                            break;
                        
                        case 3:
                            Draw.drawSprite(g, script[sceneId][i][1], script[sceneId][i][2], script[sceneId][i][3], script[sceneId][i][4], script[sceneId][i][5], script[sceneId][i][6], script[sceneId][i][7]);
                            break;
                    }
                }
                return;
            case 3:
                // The title image is centred horizontally at the top of the screen.
                Draw.drawImage(g, GameManager.instance().titleImage, GameScreen.screenWidth - GameManager.instance().titleImage.getWidth() >> 1, 0, 0);
                
                // The prompt text is drawn on every other frame so it blinks
                if (flashPhase == 0) {
                    // On this frame the prompt is skipped; flashPhase flips on each call, so the
                    // text shows on every second render.
                    g.setColor(0);
                    flashPhase = 1;
                } else {
                    flashPhase = 0;
                    GameUtil.textRenderer.setFont(GameUtil.defaultFont);
                    GameUtil.textRenderer.color = 16777215;
                    // The prompt is centred horizontally and placed three quarters of the way down
                    // the screen.
                    GameUtil.textRenderer.drawPlainText(g, "按任意键继续", GameScreen.screenWidth - GameUtil.defaultFont.stringWidth("按任意键继续") >> 1, GameScreen.screenHeight - GameScreen.screenHeight / 4, 20);
                }
                break;
        }
    }
}
