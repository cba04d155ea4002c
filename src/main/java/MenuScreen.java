/*
 * Draws the menu-side screens on a fixed 176x208 canvas: splash, logos, loading bar, a
 * tile-by-tile transition, the main menu, help, options, and the exit and sound prompts, along
 * with soft-key labels and two step-by-step animations. Each display method paints a whole frame
 * into the Graphics it is given. Multi-frame effects keep their progress between calls in the
 * shared fields menuMode, rectStep, animCount and flash. Text goes through the inherited drawText,
 * using either the full-screen textbx or a TextBox built for that call. Background and button
 * images are loaded in the constructor, can be dropped by UnloadMenuImages, and are recreated when
 * needed by DisplayMenuScreen.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends TextRenderer {

    /**
     * Full-screen box that is not rounded and has both colors set to 500; most screens use it as
     * the layout area for drawText.
     */
    public TextBox textbx;
    public boolean hintsDisabled = false;
    public int soundOption = 0; //1- on; 2-off
    public int selectedOption = 1;
    public GameScreen gameScreen;
    /**
     * Step counter shared by several screens: it picks the image in DisplayLogo, indexes the
     * loading and splash tables, and counts transition regions and wipe steps; a wipe resets it to
     * 0 when it ends.
     */
    public byte menuMode = 0;
    /**
     * Index into the six menu buttons, where 0 is Continue; it must stay within 0..5 because it
     * indexes buttonBoxes and labels directly.
     */
    public byte selectedItem = 0;
    public byte rectStep = 0;
    /**
     * Highest button index that DisplayMenuScreen draws; ShowTransitionScreen raises it by one per
     * call, so buttons appear one at a time.
     */
    public byte animCount = 0;
    /**
     * Toggled on each showSplash call after the last frame, so the key prompt shows on every other
     * call.
     */
    public boolean flash = false;
    /**
     * When false, the menu starts drawing at New Game and leaves out the Continue button.
     */
    public boolean continueEnabled = false;
    public Image mlogo = null;
    public Image mainmenubg = null;
    public Image button = null;
    public Image menuselect = null;
    /**
     * Bold font used only for the LOADING messages in AnimateWipe.
     */
    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    public MenuScreen(GameScreen screen) {
        super(screen);
        gameScreen = screen;
        textbx = new TextBox();
        textbx.x = 0;
        textbx.y = 0;
        textbx.width = 176;
        textbx.height = 208;
        textbx.borderColor = 500;
        textbx.fillColor = 500;
        textbx.mode = 4;
        textbx.rounded = false;
        // Each result is read from GameScreen.images[0] right after its load and before the next
        // one, which fills fontImages slots 1, 0 and 3 in that order.
        screen.loadImage("/menuimg/fontnormal", 0, 2);
        this.fontImages[1] = GameScreen.images[0];
        screen.loadImage("/menuimg/fontnormal", 0, 1);
        this.fontImages[0] = GameScreen.images[0];
        screen.loadImage("/menuimg/fontnormal", 0, 0);
        this.fontImages[3] = GameScreen.images[0];
        LoadMenuImages();
    }

    public final void LoadMenuImages() {
        try {
            mlogo = null;
            // If one image fails, the images after it are skipped as well; DisplayMenuScreen
            // creates any that are still null.
            mainmenubg = Image.createImage("/menuimg/MenuBG.png");
            button = Image.createImage("/menuimg/menubutton.png");
            menuselect = Image.createImage("/menuimg/menuselect.png");
        } catch (Exception menuImgException) {
            // images that fail to load stay unset
        }

    }

    /**
     * Only drops the references; LoadMenuImages or DisplayMenuScreen creates the images again.
     */
    public final void UnloadMenuImages() {
        mainmenubg = null;
        button = null;
        menuselect = null;
    }

    public final void DisplayHelp(Graphics g, byte page) {
        // The text area starts at y 72 and is 135 high; the next line widens it to the full 176.
        TextBox helpBox = new TextBox((short) 0, (short) 72, (short) 0, (short) 135, 0, 0, (byte) 2);
        String Help;
        helpBox.width = 176;
        g.drawImage(mainmenubg, 0, 0, 0);
        g.setColor(255, 255, 255);
        // HELP1 shows the about text; any other page value shows the play instructions under a
        // HELP title.
        if (page == GameScreen.HELP1) {
            Help = "ABOUT |Copyright :|Acme Studio|URL :|www.acme-studio.example|SUPPORT :|support@acme-studio.example|DEVI V.1.0";
            drawText(g, Help, 10, 5, 0, 16, helpBox, null);
        } else {
            Help = "|Play as Devi and Tara alternatively and foil the evil plans of your enemies. They are scattered all over the place so be careful!|Earn special power in each level and use it to achieve victory!| |Game Keys|Left Arrow Key/ Key 4 : Move Left|Right Arrow Key/ Key 6 : Move RIGHT|Up Arrow Key/ Key 2 : Jump|Down Arrow Key/ Key 8 : Crouch|Key 1 : Leap Left|Key 3 : Leap RIGHT|OK / Key 5 : Punch/ Activate|Key 0 : Use special move";
            drawText(g, Help, 10, 15, 0, 16, helpBox, null);
            drawText(g, "HELP", 10, helpBox.y + 3, 0, 16, textbx, null);
        }
        DisplaySoftKey(g, (byte) 7, 0);
    }

    public final void DisplayLogo(Graphics g) {
        try {
            // Only menuMode 0 and 1 draw anything: 0 gives a white background with one image, 1 a
            // black background with the other.
            if (menuMode == 0) {
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, 176, 208);
            }
            if (menuMode == 1) {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 176, 208);
            }
            mlogo = null;
            if (menuMode == 0) {
                mlogo = Image.createImage("/menuimg/logo.png");
            }
            if (menuMode == 1) {
                mlogo = Image.createImage("/menuimg/virgin.png");
            }
            if (mlogo != null) {
                // The logo is centred by halving the free space, so a logo 100 pixels wide is
                // drawn at x = (176 - 100) >> 1 = 38.
                g.drawImage(mlogo, (176 - mlogo.getWidth()) >> 1, (208 - mlogo.getHeight()) >> 1, 0);
            }
        } catch (Exception splashexception) {
            // the logo is skipped if it cannot be loaded
        }
    }

    public final void DisplaySoundPage(Graphics g) {
        // The plain font is used only for the prompt, and the earlier font is restored before the
        // soft keys (row 6, Yes/No) are drawn.
        Font oldFont = g.getFont();
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 176, 208);
        g.setColor(255, 255, 255);
        String prompt = "Do you want to activate|sound?";
        drawText(g, prompt, 0, 98, 3, 32, textbx, null);
        g.setFont(oldFont);
        DisplaySoftKey(g, (byte) 6, 3);
    }

    public final void DisplayLoadingScreen(Graphics g) {
        try {
            // Indexed by menuMode, which must stay within 0..20; each entry is the strip's x
            // position, and that value plus 15 is the width of the visible band.
            int[] stripOffsets = {0, 5, 15, 25, 35, 45, 48, 58, 61, 63, 65, 69, 85, 105, 135, 165, 176, 176, 176, 176, 176};
            Image strip = Image.createImage("/menuimg/loaderstrip.png");
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 176, 208);
            // Drawing is clipped to a band 26 pixels high at y 97 that widens with each step: at
            // menuMode 3 the band is 40 pixels wide and the strip sits at x 25.
            g.setClip(0, 97, stripOffsets[menuMode] + 15, 26);
            g.drawImage(mainmenubg, 0, 97, 0);
            g.drawImage(strip, stripOffsets[menuMode], 97, 0);
            // The loading text is drawn only while menuMode is below 19.
            if (menuMode < 19) {
                String message = "LOADING..2";
                drawText(g, message, 0, 129, 3, 32, textbx, null);
            }
        } catch (Exception ex) {
            System.out.println("Exception in LoadingScreen  " + ex.getMessage());
        }
    }

    public final void showSplash(Graphics g) {
        try {
            // Visible width of the splash for each frame, indexed by menuMode 0..8; the clip
            // centres it, so frame 3 shows 34 pixels starting at x (176 - 34) >> 1 = 71.
            int[] splashWidths = {0, 176, 0, 34, 34, 70, 102, 155, 176};
            mlogo = Image.createImage("/menuimg/splash.png");
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 176, 208);
            g.setClip((176 - splashWidths[menuMode]) >> 1, 0, splashWidths[menuMode], 208);
            g.drawImage(mlogo, 0, 0, Graphics.TOP | Graphics.LEFT);
            // Frames 0 and 2 are covered in white after the image is drawn.
            if ((menuMode == 0) || (menuMode == 2)) {
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, 176, 208);
            }
            // menuMode advances by one frame per call until it reaches 8 and then stays there, and
            // only the prompt blinks.
            if (menuMode < 8) {
                menuMode += 1;
            } else {
                if (flash) {
                    String message = "Press any key";
                    drawText(g, message, 0, 185, 3, 32, textbx, null);
                }
                this.flash = (!this.flash);
                mlogo = null;
            }
        } catch (Exception splashException) {
            System.out.println("Exception in showSplash " + splashException.getMessage());
            mlogo = null;
        }
    }

    public final void ShowTransitionScreen(Graphics g) {
        Box[] regions;
        // Regions 0..4 together cover the screen; menuMode is read here but not changed.
        if (menuMode < 5) {
            regions = new Box[]{
                new Box(0, 3, 176, 26),
                new Box(0, 32, 176, 73),
                new Box(0, 106, 71, 100),
                new Box(72, 106, 104, 62),
                new Box(72, 168, 104, 38)
            };
            byte b = 0;
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 176, 208);
            // reveal the background in every region already passed
            for (; b < menuMode; b++) {
                g.setClip(regions[b].x, regions[b].y, regions[b].width, regions[b].height);
                g.drawImage(mainmenubg, 0, 0, 0);
            }
            // The clip is reset so that the last region's clip does not cut off the white fill.
            // For example, at menuMode 2 regions 0 and 1 show the background and region 2 is
            // white.
            g.setClip(0, 0, 176, 208);
            g.setColor(255, 255, 255);
            g.fillRect(regions[menuMode].x, regions[menuMode].y, regions[menuMode].width, regions[menuMode].height);

        } else {
            // From menuMode 5 on, the menu is drawn with one more button on each call.
            DisplayMenuScreen(g, GameScreen.TRANSITION);
            animCount++;
        }
    }

    public final void DisplayMenuScreen(Graphics g, byte mode) {
        int j = 0;
        try {
            // Creates any images that UnloadMenuImages dropped or that failed to load earlier.
            if (mainmenubg == null) {
                mainmenubg = Image.createImage("/menuimg/MenuBG.png");
            }
            if (button == null) {
                button = Image.createImage("/menuimg/menubutton.png");
            }
            if (menuselect == null) {
                menuselect = Image.createImage("/menuimg/menuselect.png");
            }
            g.setClip(0, 0, 176, 208);
            Box[] buttonBoxes = {
                new Box(73, 82, 79, 15), //CONTINUE
                new Box(47, 102, 79, 15), //NEW GAME
                new Box(69, 121, 79, 15), //HELP
                new Box(64, 143, 79, 15), //OPTIONS
                new Box(72, 162, 79, 15), //ABOUT
                new Box(62, 182, 79, 15) //EXIT
            };

            String[] labels = {"Continue", "New Game", "Help", "Options", "About", "Exit"};
            TextBox labelBox = new TextBox((short) 0, (short) 0, (short) 79, (short) 15, 500, 500, (byte) 4);
            g.drawImage(mainmenubg, 0, 0, 0);
            // Starting at index 1 skips the Continue button.
            if (continueEnabled) {
                j = 0;
            } else {
                j = 1;
            }
            do {
                // Buttons are drawn up to index animCount; with Continue disabled and animCount at
                // 2, New Game and Help are drawn.
                if (j > animCount) {
                    break;
                }

                labelBox.x = ((short) buttonBoxes[j].x);
                labelBox.y = ((short) buttonBoxes[j].y);
                g.drawImage(button, buttonBoxes[j].x, buttonBoxes[j].y, 0);
                drawText(g, labels[j], 0, 2, 1, 32, labelBox, null);
                j++;
            } while (true);

            // The selected button is drawn again with the selection image, 4 pixels left and 3 up,
            // and its label is redrawn on top.
            labelBox.x = ((short) buttonBoxes[selectedItem].x);
            labelBox.y = ((short) buttonBoxes[selectedItem].y);
            g.drawImage(menuselect, buttonBoxes[selectedItem].x - 4, buttonBoxes[selectedItem].y - 3, 0);
            drawText(g, labels[selectedItem], 0, 2, 1, 32, labelBox, null);
            // The Select and Exit soft keys appear only in MENU and MAIN_MENU modes, so they are
            // absent during TRANSITION.
            if ((mode == GameScreen.MENU) || (mode == GameScreen.MAIN_MENU)) {
                DisplaySoftKey(g, (byte) 0, 0);
            }

        } catch (Exception e) {
            System.out.println("Exception in DisplayMenuScreen: " + e.getMessage());
        }
    }

    public final void DisplayExitScreen(Graphics g) {
        Box panel = new Box(0, 72, 0, 135);
        String prompt = "Do you want to exit?";
        panel.width = 176;
        g.drawImage(mainmenubg, 0, 0, 0);
        g.setColor(0, 0, 0);
        g.fillRect(panel.x, panel.y, panel.width, panel.height);
        drawText(g, prompt, 0, 125, 0, 32, textbx, null);
        // Row 6 shows Yes and No.
        DisplaySoftKey(g, (byte) 6, 0);
    }

    public final void showOptions(Graphics g) {
        Box panel = new Box(0, 72, 0, 135);
        String soundOn = "SOUND ON";
        String soundOff = "SOUND OFF";
        String hintsOn = "HINTS ON";
        String hintsOff = "HINTS OFF";
        panel.width = 176;
        g.drawImage(mainmenubg, 0, 0, 0);
        g.setColor(0, 0, 0);
        g.fillRect(panel.x, panel.y, panel.width, panel.height);
        g.setColor(255, 255, 255);
        // Any soundOption other than 1, including the starting value 0, is shown as off.
        if (soundOption == 1) {
            drawText(g, soundOn, 0, 105, 0, 32, textbx, null);
        } else {
            drawText(g, soundOff, 0, 105, 0, 32, textbx, null);
        }
        if (hintsDisabled == false) {
            drawText(g, hintsOn, 0, 130, 0, 32, textbx, null);
        } else {
            drawText(g, hintsOff, 0, 130, 0, 32, textbx, null);
        }
        // The underline starts under the sound line at y 120 and moves to 145 when hints are
        // selected.
        Box underline = new Box(60, 120, 52, 1);
        // Both lines were first drawn with font 0, and the selected line is drawn again over them
        // with font 3; any other value highlights neither line and leaves the underline at 120.
        switch (selectedOption) {
            case 1:
                if (soundOption == 1) {
                    drawText(g, soundOn, 0, 105, 3, 32, textbx, null);
                } else {
                    drawText(g, soundOff, 0, 105, 3, 32, textbx, null);
                }
                break;
            case 2:
                if (hintsDisabled == false) {
                    drawText(g, hintsOn, 0, 130, 3, 32, textbx, null);
                } else {
                    drawText(g, hintsOff, 0, 130, 3, 32, textbx, null);
                }
                underline.y = 145;
                break;
            default:
                break;
        }

        g.setColor(189, 162, 136);
        g.fillRect(underline.x, underline.y, underline.width, underline.height);
        DisplaySoftKey(g, (byte) 7, 0);
    }

    public final void DisplaySoftKey(Graphics g, byte pageIndex, int fontIndex) {
        // The lines below replace the constructor values, making the box a strip 172 pixels wide
        // at y 194.
        TextBox keyBox = new TextBox((short) 2, (short) 100, (short) 130, (short) 12, 500, 500, (byte) 4);
        // Each row holds a left and a right label, so pageIndex must be 0..12; an empty string
        // leaves that side blank.
        String[][] softKeyLabels = {
            {"Select", "Exit"},
            {"Select", "Back"},
            {"", "Menu"},
            {"", ""},
            {"Menu", ""},
            {"Menu", "Back"},
            {"Yes", "No"},
            {"", "Back"},
            {"", "Next"},
            {"Menu", ""},
            {"Skip", "Next"},
            {"Skip", ""},
            {"OK", ""}
        };
        keyBox.x = 2;
        keyBox.y = 194;
        keyBox.width = 172;
        g.setClip(0, 0, 176, 208);
        g.setColor(255, 255, 255);
        drawText(g, softKeyLabels[pageIndex][0], 0, 0, fontIndex, 16, keyBox, null);
        drawText(g, softKeyLabels[pageIndex][1], 0, 0, fontIndex, 64, keyBox, null);
    }

    public final boolean AnimateWipe(Graphics g, boolean animDirection) {
        // Each call fills eighteen columns spaced 10 pixels apart, all with the same width, so the
        // stripes grow or shrink together.
        Box wipe = new Box(0, 0, 0, 208);
        // Going forward the width is menuMode*2, and going back it is 10 - menuMode*2; for
        // example, menuMode 3 gives 6 forward and 4 backward.
        wipe.width = (animDirection ? 0 : 10);
        wipe.width += (animDirection ? menuMode * 2 : -(menuMode * 2));
        for (int i = 0; i <= 17; i++) {
            g.setColor(0, 0, 0);
            g.fillRect(wipe.x, wipe.y, wipe.width, wipe.height);
            wipe.x += 10;
        }
        // Both directions end at menuMode 6 (width 12 forward, -2 backward); they reset menuMode
        // and return false, while true means there are more steps to draw.
        if ((animDirection) && (12 == wipe.width)) {
            menuMode = 0;
            // The loading text is shown only when the next mode is GAME_START.
            if (gameScreen.nextMode == GameScreen.GAME_START) {
                g.setColor(255, 0, 0);
                g.setFont(font);
                g.drawString("LOADING..3", 88, 94, Graphics.TOP | Graphics.HCENTER);
            }
            return false;
        }
        if ((!animDirection) && (wipe.width < 0)) {
            menuMode = 0;
            g.setColor(255, 0, 0);
            g.setFont(font);
            g.drawString("LOADING..1", 88, 94, Graphics.TOP | Graphics.HCENTER);
            return false;
        }
        menuMode += 1;
        return true;
    }

    public final boolean AnimateRect(Graphics g, TextBox textBox, boolean animDir) {
        try {

            Box rect = new Box(0, 0, 0, 0);
            // Each step moves the edges by 10 pixels. When opening, the width is 2*offset, centred
            // on the box; when closing, each edge moves in by offset.
            int offset = rectStep * 10;
            int x = textBox.x;
            int width;
            if (animDir) {
                x += ((textBox.width >> 1) - offset);
                width = offset * 2;
            } else {
                x += offset;
                width = textBox.width - offset * 2;
            }
            // If either color is 500, the method returns false without drawing and without
            // resetting rectStep.
            if (textBox.borderColor == 500) {
                return false;
            }
            if (textBox.fillColor == 500) {
                return false;
            }
            // x is kept at 1 or more and width at 175 or less, so the rectangle stays on the
            // 176-pixel screen.
            if (x <= 0) {
                x = 1;
            }
            if (width >= 176) {
                width = 175;
            }
            rect.setBounds(x, textBox.y, width, textBox.height);
            // Rounded boxes use drawButton style 1 and others use style 0, with each color split
            // into RGB by getRgb.
            if (textBox.rounded) {
                int borderRgb[] = TextRenderer.getRgb(textBox.borderColor);
                int fillRgb[] = TextRenderer.getRgb(textBox.fillColor);
                rect.drawButton(g, 1, borderRgb[0], borderRgb[1], borderRgb[2], fillRgb[0], fillRgb[1], fillRgb[2]);
            } else if ((textBox.fillColor != 500) || (textBox.borderColor != 500)) {
                int borderRgb[] = TextRenderer.getRgb(textBox.borderColor);
                int fillRgb[] = TextRenderer.getRgb(textBox.fillColor);
                rect.drawButton(g, 0, borderRgb[0], borderRgb[1], borderRgb[2], fillRgb[0], fillRgb[1], fillRgb[2]);
            }
            // For a box 176 wide that is opening, steps 0..8 go on; at step 9 offset*2 is 180, so
            // rectStep goes back to 0 and the method returns false. A closing box goes on while
            // width is 0 or more, so it ends at step 9, where the width is -4.
            if ((animDir) && (offset * 2 < textBox.width)) {
                rectStep = (byte) (rectStep + 1);
            } else {
                if ((!animDir) && (width >= 0)) {
                    rectStep = (byte) (rectStep + 1);
                    return true;
                }
                rectStep = 0;
                return false;
            }
            return true;
        } catch (Exception e) {
            System.out.println("Exception in AnimateRect : " + e);
        }
        return false;
    }
}
