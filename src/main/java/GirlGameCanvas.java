/*
 * Runs a three-girl quiz dating game on a Nokia full-screen canvas. A background thread steps each
 * scene's animation about every 100 ms, paint draws the current scene, and keyPressed turns key
 * codes into cursor moves and scene changes. All three share the scene id, its phase and sub-state
 * fields, and changeScence frees the old scene's images and loads the new one's while the
 * suspended flag keeps both the loop and paint idle. Play goes from the menu to name entry, a
 * story scroll, the topic board, the girl pick, three timed questions and the score bars, then
 * back to the board until all nine topics close, when the best-liked girl decides the ending.
 * Progress and settings go through SaveData, and final results through HighScoreTable.
 */
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GirlGameCanvas extends FullCanvas implements Runnable {

    /**
     * Owning MIDlet; the exit menu item calls its quit after release.
     */
    private ePSMIDlet midlet;
    /**
     * Volatile so that a null or a new thread written by stopThread, startThread or release on
     * another thread is seen at the loop's next check.
     */
    private volatile Thread gameThread;

    /**
     * Target frame length in milliseconds; run waits out whatever part of it a frame did not use,
     * so with short frames the loop settles near ten frames a second.
     */
    private static final byte DELAY       = 100;  
    /**
     * Scene ids for the switches in run, paint, keyPressed and changeScence. Credits and exit have
     * no case in run, so those scenes redraw only after a key press, through the repaint at the
     * end of keyPressed.
     */
    private static final byte SCENCE_SPLASH  = 0,
                              SCENCE_MENU    = 1,
                              SCENCE_NAME    = 2,
                              SCENCE_INTRO   = 3,
                              SCENCE_BOARD   = 4,
                              SCENCE_PICK    = 5,
                              SCENCE_GAME    = 6,
                              SCENCE_SCORE   = 7,
                              SCENCE_END_GOOD= 8,
                              SCENCE_HIGHSCORE = 9,
                              SCENCE_OPTIONS   = 10,
                              SCENCE_CREDITS   = 11,
                              SCENCE_EXIT      = 12;

   
    /**
     * Only the game scene steps through all of these; the board scene reuses SUB_ACTIVE and
     * SUB_SAVING for its save message.
     */
    private static final byte SUB_ENTERING  = 0,  // 答题场景入场动画
                              SUB_ACTIVE    = 1,  // 正常，可接受输入
                              SUB_PAUSED    = 2,  // 暂停
                              SUB_CONFIRM   = 3,  // 询问是否返回主界面
                              SUB_RIGHT     = 4,  // 回答正确
                              SUB_WRONG     = 5,  // 回答错误
                              SUB_GAME_OVER = 6,  // 游戏失败
                              SUB_SAVING    = 7;  // 保存数据中

    /**
     * Lives are drawn as half hearts, so ten lives fill five hearts; answer never raises the count
     * above this value or lowers it below 1.
     */
    private static final byte MAX_LIFE = 10;
    /**
     * Full width in pixels of a score bar; a girl's bar target is her ability scaled so that an
     * ability of 212 fills it.
     */
    private static final byte MAX_BAR = 55;

    /**
     * BOUNDS_BOARD counts the nine topic cells, MAX_GIRL the three girls whose arrays have that
     * length, STATE_FULL the visits after which a topic closes, and INITIAL_SCORE each girl's
     * starting ability.
     */
    private static final byte BOUNDS_BOARD = 9,
                              BOUNDS_BOX   = 3,
                              MAX_GIRL     = 3,
                              STATE_FULL   = 3,
                              INITIAL_SCORE= 50;

    /**
     * STATUS_BUSY, -1, doubles as the waiting value of animState and as the girlIdx meaning that
     * no girl was won, which the ending scene checks as -1.
     */
    private static final byte STATUS_INTERRUPT = 1,
                              STATUS_BUSY      =-1;

    // 当前场景（SCENCE_*）
    private byte scence = SCENCE_EXIT;
    // 场景内子状态（SUB_*）
    private byte subState = SUB_ACTIVE;

    /**
     * frameCount counts frames since lastTime; once more than a second has passed, run copies it
     * to FPS and starts a new count.
     */
    private short frameCount;
    private long lastTime;
    private short FPS;

    /**
     * Tick counter the scenes use for timed waits and countdowns; run reads ticks, and each wait
     * begins with a reset.
     */
    private GameTicker timer = null;
    /**
     * Reusable clipping rectangle passed to SpriteRenderer to draw one frame or part of a sprite
     * sheet; set is called right before each draw, so no value carries over between draws.
     */
    private ClipRect   clip = null;
    /**
     * Like ranking, opened only for the moment of a load or save and set back to null right after
     * close.
     */
    private SaveData    save = null;
    private HighScoreTable  ranking = null;
    /**
     * Image archive opened once in initGame; every loaded scene image comes from it, and release
     * closes it.
     */
    private ResourceLoader  resource = null;
    /**
     * Plays the right and wrong answer sounds while soundOpt is 1.
     */
    private SoundPlayer soundPlayer = null;

    /**
     * Set by changeScence for the whole image swap; run and paint both skip their work while it is
     * true, so neither touches an image that is being freed or not yet loaded.
     */
    private volatile boolean suspended = false;

    /**
     * True while paint runs; run skips its frame logic then, so positions do not change halfway
     * through a draw.
     */
    private volatile boolean drawing = false;

    /**
     * True only for the span of a keyPressed call.
     */
    private boolean hasPressKey = false;

    // 在说明界面按 # 后开启，答题时按 * 直接答对
    private boolean cheatEnabled = false;

    /**
     * Story text for the intro or ending scroll, cut into short lines when drawn into img1.
     */
    private String story;
    /**
     * Top-left corner of the tiled background; tileBackground moves it one pixel per frame and
     * tile draws from it.
     */
    private int bgX, bgY;

    /**
     * Graphics of the off-screen img1. changeScence draws a scene's fixed text into it once, so
     * paint only has to copy the image.
     */
    private Graphics imgGraphics;

    /**
     * img1 holds the current scene's pre-drawn picture (name board, story, topic board or
     * ranking), img3 the background tile and img4 the board's pointing hand.
     */
    private Image img1, img3, img4;

    private int storyLength;

    /**
     * scencePhase is the step within a scene's animation, animState a small idle cycle (-1
     * waiting, then 0 and 1), dir the +1 or -1 step toward the next menu item or girl, and spd the
     * current slide speed in pixels per frame.
     */
    private byte scencePhase,
                 animState,
                 dir,
                 spd;
    /**
     * Position of the girl picture in the pick, game and ending scenes.
     */
    private short imgX, imgY;

    // 九宫格各话题已完成的轮数，达到 3 后该话题关闭
    private byte[] state = new byte[] {0, 0, 0,
                                       0, 0, 0,
                                       0, 0, 0};

    /**
     * Affection each girl holds for the player, indexed like girlIdx. Right answers raise the
     * chosen girl and lower the others, and the largest value picks the ending girl.
     */
    private int[] girlAbility = new int[]
                                      {INITIAL_SCORE,
                                       INITIAL_SCORE,
                                       INITIAL_SCORE};

    /**
     * Ability each girl needs for the good ending, indexed like girlAbility; the score scene also
     * uses it to pick her face.
     */
    private static final byte[] needScores = new byte[]{120, 100, 90};

    /**
     * Splash scene images, freed when the splash is left.
     */
    private Image img_mt, img_sp, img_bb, img_sl;

    /**
     * Splash animation position: depending on the phase, either the revealed width of the slogan
     * or the x of a sliding logo.
     */
    private short splashX = 1;

    /**
     * Menu background, title and menu strip. The strip image stacks one 16-pixel row per menu
     * item, and paint clips out the row for mSelIndex.
     */
    private Image img_title,
                  img_menuStrip,
                  img_mainBg;

    /**
     * x of the menu strip; it slides in from just off the left edge to about 5 and back out again.
     */
    private int menuStripX;
    private int bgAnimOffset = 5;
    private int bgAniOffsetDir = 1;  

    /**
     * Frames since the slide speed last changed; the speed changes every second frame.
     */
    private int slideFrames = 0;

    /**
     * Menu item 0 to 5: new game, continue, high scores, options, credits, exit, in the order
     * keyPressed handles them.
     */
    private byte mSelIndex = 0;

    /**
     * Toggled every 10 ticks while the menu strip is hidden.
     */
    private boolean mLabelIsBlink = true;

    /**
     * While false, the menu only blinks, and the first press of code -6 reveals the strip instead
     * of choosing an item.
     */
    private boolean mSelShown = true;

    /**
     * Cursor row and column, shared by the name-entry grid (rows 0 to 4) and the topic board (rows
     * 0 to 3); each of those scenes resets both on entry.
     */
    private int mCurBoardID, mCurCol;

    /**
     * Name being typed, at most 7 characters; it is freed on leaving the name scene, after its
     * text has been copied to playerName.
     */
    private StringBuffer strBuf;

    /**
     * Shown on the board and stored with saves and high scores; replaced by a typed name or a
     * loaded save.
     */
    private String playerName = "Max";

    /**
     * Board scene parts. img_board holds two 14-pixel strips, the top one for an open topic cell
     * and the bottom one for a closed one. The pick scene reloads img_box1 with a different
     * picture.
     */
    private Image img_box0, img_box1, img_board;

    private Image img_board2;
    /**
     * Board cell 0 to 8 chosen for play, row*3 + column. It selects the block of questions and the
     * entry of state that grows after the visit.
     */
    private int topicIdx;

    private Image img_pickBox;
    /**
     * The three girl pictures for the pick scene, indexed by girlIdx.
     */
    private Image[] img_girls;

    /**
     * Girl being courted, 0 to 2. After the last score screen it becomes the winning girl, or
     * STATUS_BUSY when even the best girl is below her needed score.
     */
    private byte girlIdx;

    /**
     * Game scene images. img23 is the heart, drawn whole or clipped to its left 8 pixels for an
     * odd life, and img_num holds the digits for the countdown.
     */
    private Image img22,
                  img_src2,
                  img_answerPanel,
                  img23,
                  img_clock,
                  img_num,
                  img_rightHit,
                  img_mistakeHit;

    /**
     * Picture of the current girl in the game scene, or of the won girl in the ending.
     */
    private Image img2;

    /**
     * Inclusive range of question rows for topicIdx, set when the game scene starts.
     */
    private int mQStartIdx, mQEndIdx;
    /**
     * Row of QuestionBank.questions being asked: column 0 is the question text and columns 1 to 4
     * are the choices.
     */
    private int mCurRawQIdx;
    /**
     * Selected option slot, 1 to 4, laid out as 1 2 over 3 4.
     */
    private int mQIdx;

    /**
     * answerOrder[n] is the question column shown in slot n+1; an answer is right when the
     * selected slot holds column 1.
     */
    private byte[] answerOrder;
    /**
     * Entry positions: the x of the question paper, which slides in from -76, and the y of the
     * answer panel, which rises from 208.
     */
    private short mNewPaperPX, panelY;
    /**
     * Lives, counted in half hearts.
     */
    private byte mPlayerLifeNum = MAX_LIFE;
    /**
     * Seconds left for the current question; going below 0 counts as a wrong answer.
     */
    private byte timeLeft;
    /**
     * Questions asked so far in this topic visit, 0 to 2.
     */
    private byte questionNum;
    /**
     * barLength grows one pixel per frame on the score scene until it reaches gvLen, the target
     * computed from each girl's ability when a visit ends.
     */
    private byte[] barLength = new byte[]{0, 0, 0};
    private byte[] gvLen = new byte[]{MAX_BAR, MAX_BAR, MAX_BAR};

    /**
     * img_heads holds three 20-pixel girl heads side by side; img_faces holds 13-pixel faces,
     * chosen by how close each girl is to her needed score.
     */
    private Image img_heads, img_faces;

    private Image img_optionPanel;

    /**
     * Options row 1 to 3: sound, difficulty, confirm.
     */
    private byte optionRow = 3;

    /**
     * Option choices while the options screen is open: 1 marks the left box (开 or 高), and any
     * other value marks the right box.
     */
    private byte musicOptNum = 1,
                 diffOptNum = 1;

    /**
     * Vertical offset of the scrolling text in the intro, ending and credits scenes.
     */
    private int startPos;

    /**
     * Names and scores read from HighScoreTable for the ranking picture.
     */
    private String[] record;
    private int[] score;

    /**
     * Stored settings: soundOpt 1 turns on the answer sounds, and diffOpt 1 shortens each question
     * from 15 to 9 seconds.
     */
    private byte soundOpt = 1,
                 diffOpt = 0;


    /**
     * initGame starts the loop thread before any scene exists. Because scence starts as
     * SCENCE_EXIT, which run has no case for, the loop does nothing until changeScence has loaded
     * the splash images.
     */
    public GirlGameCanvas( ePSMIDlet midlet ) {
        this.midlet = midlet;

        initGame();

        changeScence( SCENCE_SPLASH );
    }

    /**
     * Main loop. It runs only while this thread is still the current gameThread, so stopThread or
     * release ends it by replacing or clearing that field. No logic runs while a scene switch has
     * the canvas suspended or while paint is in progress. A frame holds the canvas's lock, so a key
     * press, which may switch scenes and release images, waits until the frame ends.
     */
    public void run() {

        // Captured once, so the loop can tell whether it has been replaced.
        Thread thisThread = Thread.currentThread();

        try {
            while (thisThread == this.gameThread) {

                // Both flags are checked before the lock is taken. While a scene loads or a paint
                // is in progress, a frame is skipped rather than delayed, and the loop simply
                // tries again.
                if (!this.suspended && !this.drawing) synchronized (this) {
                    long startTime = System.currentTimeMillis();
                    frameCount++;

                    switch (this.scence) {

                        case SCENCE_SPLASH:
                            switch (this.scencePhase) {

                                // Phase 0 reveals the slogan 8 pixels wider each frame; starting
                                // from 1, it passes 120 after 15 frames.
                                case 0:
                                    if (this.splashX < 120) {
                                        this.splashX = (short) (this.splashX + 8);
                                        break;
                                    }
                                    // splashX is reused as the x position for the next phase, so
                                    // each phase must reset it before the phase number advances.
                                    this.splashX = 0;
                                    this.scencePhase = 1;
                                    this.timer.reset();
                                    break;
                                // Phase 1 holds the full logo and slogan for 5 ticks.
                                case 1:
                                    if (this.timer.ticks() >= 5) {
                                        this.splashX = -50;
                                        this.scencePhase = 2;
                                        this.timer.reset();
                                    }
                                    break;

                                // Phase 2 slides the box picture in from x -50 by 8 pixels a
                                // frame; 14 frames bring it to exactly 62, where paint keeps it
                                // afterwards.
                                case 2:
                                    if (this.splashX < 62) {
                                        this.splashX = (short) (this.splashX + 8);
                                        break;
                                    }
                                    this.splashX = 176;
                                    this.scencePhase = 3;

                                    break;
                                // Phase 3 slides the second logo in from the right edge at 176, by
                                // 10 pixels a frame; 13 frames bring it to exactly 46, its resting
                                // x in paint.
                                case 3:
                                    if (this.splashX > 46) {
                                        this.splashX = (short) (this.splashX - 10);
                                        break;
                                    }
                                    this.splashX = 0;
                                    this.scencePhase = 4;
                                    this.timer.reset();
                                    break;

                                // Phase 4 holds the finished screen for 5 ticks, then the menu
                                // loads.
                                case 4:
                                    if (this.timer.ticks() >= 5) {
                                        changeScence(SCENCE_MENU);
                                    }
                                    break;
                            }

                            repaint();
                            break;

                        case SCENCE_MENU:

                            tileBackground();

                            this.bgAnimOffset += this.bgAniOffsetDir;
                            if (this.bgAnimOffset < 10 || this.bgAnimOffset > 15) {
                                this.bgAniOffsetDir = -this.bgAniOffsetDir;
                            }

                            // The blink branch runs only while the strip is hidden; otherwise the
                            // strip animation below runs.
                            if (!this.mSelShown) {
                                if (this.timer.ticks() >= 10) {
                                    this.mLabelIsBlink = !this.mLabelIsBlink;
                                    this.timer.reset();
                                }
                            } else {
                                // 菜单条滑入（0）/滑出后切换选项（1）
                                switch (this.scencePhase) {
                                // Slide in: the speed starts at 10 and drops by 1 every second
                                // frame, down to 2, so the strip eases to rest at x 5 or a little
                                // past it. Phase 2 has no case, so the strip then stays put.
                                case 0:
                                    if (this.menuStripX < 5) {
                                        this.menuStripX += this.spd;
                                        this.slideFrames++;
                                        if (this.slideFrames > 1) {
                                            if (this.spd > 2) {
                                                this.spd = (byte) (this.spd - 1);
                                            }
                                            this.slideFrames = 0;
                                        }
                                        break;
                                    }
                                    this.scencePhase = 2;
                                    break;
                                // Slide out: the speed grows by 2 every second frame, up to about
                                // 10, until the strip is fully off the left edge. Only then is the
                                // selection stepped by dir, wrapping within 0 to 5, and the new
                                // strip is placed off-screen for phase 0 to slide in.
                                case 1:
                                    if (this.menuStripX > -this.img_menuStrip.getWidth()) {
                                        this.menuStripX -= this.spd;
                                        this.slideFrames++;
                                        if (this.slideFrames > 1) {
                                            if (this.spd < 10) {
                                                this.spd = (byte) (this.spd + 2);
                                            }
                                            this.slideFrames = 0;
                                        }
                                        break;
                                    }
                                    if (this.mSelIndex + this.dir < 0)
                                        this.mSelIndex = 5;
                                    else if (this.mSelIndex + this.dir > 5) {
                                        this.mSelIndex = 0;
                                    } else
                                        this.mSelIndex = (byte) (this.mSelIndex + this.dir);
                                    this.menuStripX = -this.img_menuStrip.getWidth();
                                    this.scencePhase = 0;
                                    break;
                                }
                            }

                            repaint();
                            break;

                        // The girl picture uses the same ease-in, ease-out slide as the menu
                        // strip, and phase 2 is its resting state.
                        case SCENCE_PICK:

                            tileBackground();

                            switch (this.scencePhase) {
                            case 0:
                                if (this.imgX < 1) {
                                    this.imgX = (short) (this.imgX + this.spd);
                                    this.slideFrames++;
                                    if (this.slideFrames > 1) {
                                        if (this.spd > 2) {
                                            this.spd = (byte) (this.spd - 1);
                                        }
                                        this.slideFrames = 0;
                                    }
                                    break;
                                }
                                this.scencePhase = 2;
                                break;
                            case 1:

                                if (this.imgX > -this.img_girls[this.girlIdx].getWidth()) {
                                    this.imgX = (short) (this.imgX - this.spd);
                                    this.slideFrames++;
                                    if (this.slideFrames > 1) {
                                        if (this.spd < 10) {
                                            this.spd = (byte) (this.spd + 2);
                                        }
                                        this.slideFrames = 0;
                                    }
                                    break;
                                }
                                // The next girl is chosen only after the old picture has left. She
                                // starts off the left edge, with her bottom on the 208-pixel
                                // screen bottom.
                                if (this.girlIdx + this.dir < 0)
                                    this.girlIdx = 2;
                                else if (this.girlIdx + this.dir > 2) {
                                    this.girlIdx = 0;
                                } else
                                    this.girlIdx = (byte) (this.girlIdx + this.dir);
                                this.imgX = (short) -this.img_girls[this.girlIdx].getWidth();
                                this.imgY = (short) ( 208 - this.img_girls[this.girlIdx].getHeight());
                                this.scencePhase = 0;
                                break;
                            }

                            // Idle cycle: after 20 ticks at -1, animState steps to 0, then to 1 on
                            // the next tick, then back to -1 to wait again.
                            if (this.animState == -1) {
                                if (this.timer.ticks() >= 20) {
                                    this.animState = (byte) (this.animState + 1);
                                    this.timer.reset();
                                }
                            } else if (this.timer.ticks() > 0) {
                                this.animState = (byte) (this.animState + 1);
                                if (this.animState > 1) {
                                    this.animState = STATUS_BUSY;
                                }
                                this.timer.reset();
                            }

                            repaint();
                            break;

                        case SCENCE_NAME:

                            tileBackground();
                            repaint();
                            break;

                        // The story picture rises one pixel per frame from the bottom of the
                        // canvas; once its bottom edge passes the top, the board loads. On a
                        // 208-pixel canvas, with the 300-pixel picture, that takes 508 frames.
                        case SCENCE_INTRO:
                            tileBackground();
                            if (this.startPos > -this.img1.getHeight()) {
                                this.startPos--;
                            } else {
                                changeScence(SCENCE_BOARD);
                            }
                            repaint();
                            break;

                        case SCENCE_BOARD:

                            tileBackground();
                            // The saving message stays up for at least 5 ticks; until subState is
                            // SUB_ACTIVE again, keyPressed ignores board keys.
                            if ((this.subState == SUB_SAVING) && (this.timer.ticks() > 5)) {
                                this.subState = SUB_ACTIVE;
                            }
                            repaint();
                            break;

                        case SCENCE_GAME:

                            // Pause and the quit question freeze the scene entirely, countdown and
                            // repaint included, so the dialog drawn by the last paint stays up
                            // until a key's repaint.
                            if (this.subState != SUB_PAUSED && this.subState != SUB_CONFIRM) {
                                switch (this.subState) {

                                case SUB_ENTERING:
                                    switch (this.scencePhase) {

                                    // Phase 0 raises the answer panel from 208 by 3 pixels a
                                    // frame; 11 frames bring it to 175.
                                    case 0:
                                        if (this.panelY > 175) {
                                            this.panelY = (short) (this.panelY - 3);
                                        } else {
                                            this.scencePhase = 1;
                                        }
                                        break;

                                    // Phase 1 slides the question paper in from -76 by 7 pixels
                                    // (11 frames to x 1) while the girl moves in from 176 by 6
                                    // pixels (14 frames to x 92). Input starts only once both have
                                    // arrived, and paint shows the question text only from phase
                                    // 2.
                                    case 1:

                                        if (this.mNewPaperPX < 1) {
                                            this.mNewPaperPX = (short) (this.mNewPaperPX + 7);
                                        }
                                        if (this.imgX > 96) {
                                            this.imgX = (short) (this.imgX - 6);
                                        }
                                        if ((this.mNewPaperPX >= 1) && (this.imgX <= 96)) {
                                            this.scencePhase = 2;
                                            this.subState = SUB_ACTIVE;
                                        }
                                        break;
                                    }
                                    break;
                                case SUB_ACTIVE:

                                    // timeLeft drops by 1 on frames where the tick count is a
                                    // nonzero multiple of 10. The idle cycle below resets the same
                                    // timer when it leaves -1.
                                    if ((this.timer.ticks() > 0) &&
                                        (this.timer.ticks() % 10 == 0)) {
                                        this.timeLeft = (byte) (this.timeLeft - 1);
                                        // Running out of time counts as a wrong answer. That also
                                        // sets the result state, so this branch is not reached
                                        // again for the same question.
                                        if (this.timeLeft < 0) {
                                            answer(false);
                                        }
                                    }
                                    // Same idle cycle as in the pick scene, except that the ticker
                                    // is not reset as animState advances.
                                    if (this.animState == -1) {
                                        if (this.timer.ticks() >= 20) {
                                            this.animState = (byte) (this.animState + 1);
                                            this.timer.reset();
                                        }
                                        break;
                                    }
                                    if (this.timer.ticks() > this.animState) {
                                        this.animState = (byte) (this.animState + 1);
                                        if (this.animState > 1) {
                                            this.animState = STATUS_BUSY;
                                        }
                                    }
                                    break;
                                case SUB_RIGHT:
                                case SUB_WRONG:

                                    if (this.timer.ticks() >= 5) {
                                        // After a result is shown for 5 ticks, the next question
                                        // follows. Each topic visit asks three questions
                                        // (questionNum 0..2). The next question resets the cursor
                                        // and the time limit.
                                        this.questionNum = (byte) (this.questionNum + 1);
                                        if (this.questionNum < 3) {
                                            shufflingAnswer();
                                            this.mQIdx = 1;
                                            if (this.diffOpt == 0)
                                                this.timeLeft = 15;
                                            else {
                                                this.timeLeft = 9;
                                            }
                                            this.subState = SUB_ACTIVE;
                                            this.timer.reset();
                                        } else {
                                            // The visit is over: the topic's visit count grows,
                                            // and each bar target is scaled from ability, so 212
                                            // fills the 55-pixel bar and 106 gives 27.
                                            this.state[this.topicIdx] = (byte) (this.state[this.topicIdx] + 1);
                                            for (byte i = 0; i < MAX_GIRL; i = (byte)(i + 1)) {
                                                this.gvLen[i] = (byte)(this.girlAbility[i] * MAX_BAR / 212);
                                            }
                                            changeScence( SCENCE_SCORE );
                                        }
                                    }
                                    break;
                                case SUB_GAME_OVER:

                                    // The failure message shows for more than 10 ticks, then the
                                    // game returns to the menu.
                                    if (this.timer.ticks() > 10) {
                                        changeScence(SCENCE_MENU);
                                    }

                                    break;
                                }

                                repaint();
                            }
                            break;

                        // Each bar moves one pixel a frame toward its target; bars already at
                        // their target stay there.
                        case SCENCE_SCORE:
                            tileBackground();
                            for (byte i = 0; i < MAX_GIRL; i = (byte)(i + 1)) {
                                if (this.barLength[i] < this.gvLen[i]) {
                                    this.barLength[i] = (byte)(this.barLength[i] + 1);
                                }
                            }
                            repaint();

                            break;
                        // The ending text rises one pixel per frame, and the menu loads once it
                        // has scrolled off; each press of code -2 in keyPressed moves it 5 pixels
                        // further.
                        case SCENCE_END_GOOD:

                            tileBackground();

                            if (this.animState == -1) {
                                if (this.timer.ticks() >= 20) {
                                    this.animState = (byte) (this.animState + 1);
                                    this.timer.reset();
                                }
                            } else if (this.timer.ticks() > 0) {
                                this.animState = (byte) (this.animState + 1);
                                if (this.animState > 1) {
                                    this.animState = STATUS_BUSY;
                                }
                                this.timer.reset();
                            }

                            if (this.startPos > -this.img1.getHeight()) {
                                this.startPos--;
                            }
                            else {
                                changeScence( SCENCE_MENU);
                            }

                            repaint();
                            break;

                        case SCENCE_HIGHSCORE:
                        case SCENCE_OPTIONS:

                            tileBackground();


                            repaint();
                            break;
                    }

                    // y is this frame's working time. The wait is called while holding the
                    // monitor, as wait requires, and releases it while waiting, which lets
                    // keyPressed and the other synchronized methods run between frames.
                    long y = System.currentTimeMillis() - startTime;
                    if (startTime - this.lastTime > 1000L) {
                        this.FPS          = this.frameCount;
                        this.frameCount   = 0;
                        this.lastTime     = startTime;
                    }
                    if (y < DELAY) {
                        synchronized (this) {
                            wait(DELAY - y);
                        }
                    }
                    else {
                        // A frame that used the whole 100 ms gets no pause, only a yield.
                        Thread.yield();
                    }
                }
            }
        } catch (InterruptedException e) {
            // An interrupt during the wait ends the loop.
            System.out.println("Be Interrupted!");
        }
    }

    /**
     * Draws the scene from the state that run and keyPressed keep; apart from setting clip, it
     * changes no game state. Most drawing uses anchor 20, top-left, and the fixed coordinates
     * match the 176 by 208 area that the splash fills.
     */
    public void paint( Graphics g ) {

        // Nothing is drawn while changeScence swaps images, since the old scene's images may
        // already be null.
        if( this.suspended ) {
            return;
        }
        this.drawing = true;

        switch( this.scence ) {

        case SCENCE_SPLASH:
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, 176, 208);

            // Each phase draws what run has moved: phase 0 a partly revealed slogan, phases 2 and
            // 3 a logo at its current slide position, and phase 4 both logos at their end points.
            switch (this.scencePhase) {

            case 0:
                g.drawImage(this.img_mt, 30, 20, 20);

                // The slogan is clipped to the first splashX pixels of width, so it appears to be
                // written from left to right.
                this.clip.set(0, 0, this.splashX, 20);
                SpriteRenderer.draw(g, this.img_sl, this.clip, 28, 130);
                break;
            case 1:
                g.drawImage(this.img_mt, 30, 20, 20);
                g.drawImage(this.img_sl, 28, 130, 20);
                break;
            case 2:
                g.drawImage(this.img_bb, this.splashX, 20, 20);
                break;
            case 3:
                g.drawImage(this.img_bb, 62, 20, 20);

                g.drawImage(this.img_sp, this.splashX, 110, 20);
                break;
            case 4:
                g.drawImage(this.img_bb, 62, 20, 20);

                g.drawImage(this.img_sp, 46, 110, 20);
            }

            break;
        // The menu shows only the strip row for mSelIndex: rows are 16 pixels high and 61 wide, so
        // item 3 uses the band from y 48 to 64.
        case SCENCE_MENU:
            g.drawImage(this.img_mainBg, 0, 0, 20);

            g.drawImage(this.img_title, 20, 30, 20);

            this.clip.set(0, this.mSelIndex * 16, 61, 16);
            SpriteRenderer.draw(g, this.img_menuStrip, this.clip, this.menuStripX, 150);
            break;

        // The letter grid is already drawn into img1; paint adds the typed name and a red box
        // around the cursor cell. Letter cells are 16 wide and 17 high, starting at (11, 38), and
        // row 4 holds three wider buttons.
        case SCENCE_NAME:
            tile(g, this.img3);
            g.drawImage(this.img1, 0, 0, 20);
            g.setFont(Font.getFont(32, 0, 8));

            g.drawString(this.strBuf.toString(), 65, 10, 20);

            g.setColor(255, 0, 0);
            if (this.mCurBoardID != 4)
                g.drawRect(11 + this.mCurCol * 16, 38 + this.mCurBoardID * 17, 14, 15);
            else {
                if (this.mCurCol == 0) g.drawRect(12, 106, 30, 16);
                if (this.mCurCol == 1) g.drawRect(46, 106, 30, 16);
                if (this.mCurCol == 2) g.drawRect(84, 106, 30, 16);
            }
            break;

        case SCENCE_INTRO:
            tile(g, this.img3);
            g.drawImage(this.img1, 0, this.startPos, 20);
            break;

        // The board picture is drawn at (24, 40), so a hand at 41 + col*32 + 10 lies on a topic
        // cell. On the save row the column stays 0, and the hand is drawn one column in, over the
        // middle.
        case SCENCE_BOARD:
            tile(g, this.img3);
            g.drawImage(this.img1, 24, 40, 20);
            if (this.mCurBoardID != 3) {
                g.drawImage(this.img4, 41 + this.mCurCol * 32 + 10, 66 + this.mCurBoardID * 17 + 7, 20);
            }
            else
            {
                g.drawImage(this.img4, 41 + (this.mCurCol + 1) * 32 + 10, 66 + this.mCurBoardID * 17 + 7, 20);
            }
            if (this.subState == SUB_SAVING) {
                drawSay(g, 2);
            }
            break;
        case SCENCE_PICK:
            tile(g, this.img3);
            g.drawImage(this.img_pickBox, 0, 0, 20);

            g.drawImage(this.img_girls[this.girlIdx], this.imgX, this.imgY, 20);

            g.drawImage(this.img_box1, 105, 78, 20);
            g.setFont(Font.getFont(32, 0, 8));
            g.setColor(255, 255, 255);
            g.drawString("请选择要追求的女孩", 10, 5, 20);
            g.setColor(0, 0, 255);
            g.drawString("昵称：", 110, 85, 20);
            g.drawString("B.W.H：", 110, 115, 20);
            g.drawString("爱好：", 110, 145, 20);
            g.setColor(0, 0, 0);
            switch (this.girlIdx) {
                case 0:
                    g.drawString("Christina", 115, 100, 20);
                    g.drawString("85 60 85", 115, 130, 20);
                    g.drawString("音乐", 115, 160, 20);
                    break;
                case 1:
                    g.drawString("Danielle", 115, 100, 20);
                    g.drawString("85 65 90", 115, 130, 20);
                    g.drawString("绘画", 115, 160, 20);
                    break;
                case 2:
                    g.drawString("Jessica", 115, 100, 20);
                    g.drawString("88 70 85", 115, 130, 20);
                    g.drawString("文学", 115, 160, 20);
            }
            break;
        case SCENCE_GAME:
            g.drawImage(this.img22, 0, 0, 20);

            // Full hearts come first: 7 lives draw 3 hearts at x 5, 18 and 31, and the half heart
            // below goes at 44.
            for (int i = 0; i < this.mPlayerLifeNum / 2; i++) {
                g.drawImage(this.img23, 5 + 13 * i, 5, 20);
            }

            // 奇数生命值画半颗心
            if (this.mPlayerLifeNum % 2 != 0) {
                this.clip.set(0, 0, 8, 12);
                SpriteRenderer.draw(g, this.img23, this.clip, 5 + 13 * (this.mPlayerLifeNum / 2), 5);
            }

            g.drawImage(this.img_clock, 130, 5, 20);

            SpriteRenderer.drawNumber(g, this.img_num, false, this.timeLeft, 145, 7, true);

            g.drawImage(this.img2, this.imgX, 40, 20);

            g.drawImage(this.img_src2, this.mNewPaperPX, 40, 20);

            g.drawImage(this.img_answerPanel, 0, this.panelY, 20);
            // Question text is cut into lines of 5 characters, 14 pixels apart, so a 12-character
            // question takes lines at y 42, 56 and 70.
            if (this.scencePhase == 2) {
                g.setFont(Font.getFont(64, 0, 8));

                int k = QuestionBank.questions[this.mCurRawQIdx][0].length();
                g.setColor(10, 50, 255);
                for (int j = 0; j < k; j += 5)
                    g.drawString(QuestionBank.questions[this.mCurRawQIdx][0].substring(j, j + 5 > k ? k : j + 5), 2, 42 + j / 5 * 14, 20);
                // Options are laid out 2x2. Slot n displays question column answerOrder[n-1].
                // The selected slot is drawn in red.
                if (this.mQIdx == 1) {
                    g.setColor(255, 0, 0);
                } else {
                    g.setColor(255, 255, 255);
                }
                g.drawString(QuestionBank.questions[this.mCurRawQIdx][this.answerOrder[0]], 5, 178, 20);
                if (this.mQIdx == 2) {
                    g.setColor(255, 0, 0);
                } else {
                    g.setColor(255, 255, 255);
                }
                g.drawString(QuestionBank.questions[this.mCurRawQIdx][this.answerOrder[1]], 95, 178, 20);
                if (this.mQIdx == 3) {
                    g.setColor(255, 0, 0);
                } else {
                    g.setColor(255, 255, 255);
                }
                g.drawString(QuestionBank.questions[this.mCurRawQIdx][this.answerOrder[2]], 5, 193, 20);
                if (this.mQIdx == 4) {
                    g.setColor(255, 0, 0);
                } else {
                    g.setColor(255, 255, 255);
                }
                g.drawString(QuestionBank.questions[this.mCurRawQIdx][this.answerOrder[3]], 95, 193, 20);
            }

            // Overlays follow subState: paused, confirm and game over use drawSay dialogs, while
            // right and wrong draw a mark in mid-screen.
            switch (this.subState) {
            case SUB_PAUSED:
                drawSay(g, 0);
                break;
            case SUB_CONFIRM:
                drawSay(g, 1);
                break;
            case SUB_RIGHT:
                g.drawImage(this.img_rightHit, 63, 79, 20);

                break;
            case SUB_WRONG:
                g.drawImage(this.img_mistakeHit, 63, 79, 20);

                break;
            case SUB_GAME_OVER:
                drawSay(g, 3);
            }

            break;
        case SCENCE_SCORE:
            tile(g, this.img3);

            g.drawImage(this.img_faces, 50, 5, 20);

            // Each girl gets a row, 32 pixels apart: her head clipped from the sheet at x i*20, a
            // white-edged pink frame, and a red bar barLength pixels wide.
            for (byte i = 0; i < MAX_GIRL; i = (byte)(i + 1)) {
                this.clip.set(i * 20, 0, 20, 21);
                SpriteRenderer.draw(g, this.img_heads, this.clip, 25, 60 + i * 32);

                g.setColor(255, 255, 255);
                g.fillRect(55, 62 + i * 32, 80, 20);
                g.setColor(255, 218, 218);
                g.fillRect(56, 63 + i * 32, 78, 18);

                g.setColor(255, 0, 0);
                g.fillRect(60, 65 + i * 32, this.barLength[i], 14);

                // Face frame from ability against the needed score: j = ability*7/need is shown as
                // frame 7-j, and any j above 7 also uses frame 0. For ability 50 and need 120, j
                // is 2 and the frame is 5; at or above the needed score, the frame is 0.
                int j = this.girlAbility[i] * 7 / needScores[i];

                if (j > 7) j = 0; else {
                    j = 7 - j;
                }
                this.clip.set(j * 13, 0, 13, 13);
                SpriteRenderer.draw(g, this.img_faces, this.clip, 118, 65 + i * 32);
            }
            break;
        // STATUS_BUSY in girlIdx means no girl was won, so only the story is drawn.
        case SCENCE_END_GOOD:
            tile(g, this.img3);
            if (this.girlIdx != -1) {
                g.drawImage(this.img2, this.imgX, this.imgY, 20);
            }
            g.drawImage(this.img1, 0, this.startPos, 20);
            break;

        case SCENCE_HIGHSCORE:
            tile(g, this.img3);
            g.drawImage(this.img1, 0, 57, 20);
            break;
        // The highlight for optionRow sits behind that row's label, and the red boxes mark the
        // current choice of each setting.
        case SCENCE_OPTIONS:
            tile(g, this.img3);
            g.drawImage(this.img_optionPanel, 0, 8, 20);
            switch (this.optionRow) {
            case 1:
                g.setColor(255, 255, 255);
                g.fillRect(17, 28, 30, 18);
                g.setColor(255, 0, 0);
                g.fillRect(18, 29, 28, 16);
                break;
            case 2:
                g.setColor(255, 255, 255);
                g.fillRect(17, 58, 30, 18);
                g.setColor(255, 0, 0);
                g.fillRect(18, 59, 28, 16);
                break;
            case 3:
                g.setColor(255, 255, 255);
                g.fillRect(49, 88, 30, 18);
                g.setColor(255, 0, 0);
                g.fillRect(50, 89, 28, 16);
            }

            g.setColor(255, 0, 0);
            if (this.musicOptNum == 1)
                g.drawRect(65, 28, 16, 16);
            else {
                g.drawRect(92, 28, 16, 16);
            }
            if (this.diffOptNum == 1)
                g.drawRect(65, 58, 16, 16);
            else {
                g.drawRect(92, 58, 16, 16);
            }
            g.setFont(Font.getFont(64, 0, 8));
            // Two passes draw a drop shadow: pass 0 sets k to 1 and draws in black, one pixel
            // lower-right, then pass 1 draws the same strings at k 0 in the top colour. Every
            // shadowed text in this class follows this pattern.
            for (int i = 0; i < 2; i++) {
                byte k = 0;
                if (i == 0) {
                    g.setColor(0, 0, 0);
                    k = (byte)(k + 1);
                } else {
                    g.setColor(255, 255, 0);
                }

                g.drawString("声音", 20 + k, 30 + k, 20);
                g.drawString("开", 68 + k, 30 + k, 20);
                g.drawString("关", 95 + k, 30 + k, 20);

                g.drawString("难度", 20 + k, 60 + k, 20);
                g.drawString("高", 68 + k, 60 + k, 20);
                g.drawString("低", 95 + k, 60 + k, 20);

                g.drawString("确定", 52 + k, 90 + k, 20);
            }
            break;
        // The credits text hangs from startPos, which keyPressed keeps between about -135 and 0 in
        // steps of 3; anchor 17 centres a line on x 88.
        case SCENCE_CREDITS:
            tile(g, this.img3);

            g.setFont(Font.getFont(64, 0, 8));
            for (int i = 0; i < 2; i++) {
                byte k = 0;
                if (i == 0) {
                    g.setColor(0, 0, 0);
                    k = (byte)(k + 1);
                } else {
                    g.setColor(255, 255, 255);
                }

                g.drawString("下级生浪漫季节", 88 + k, this.startPos + 0 + k, 17);
                g.drawString("游戏说明：", 0 + k, this.startPos + 15 + k, 20);
                g.drawString("回答女孩的问题，增加", 0 + k, this.startPos + 30 + k, 20);
                g.drawString("心动度，看你最后能否", 0 + k, this.startPos + 45 + k, 20);
                g.drawString("追上心仪的女孩？", 0 + k, this.startPos + 60 + k, 20);
                g.drawString("按键说明：", 0 + k, this.startPos + 75 + k, 20);
                g.drawString("上(2)/下(8)：控制方向", 0 + k, this.startPos + 90 + k, 20);
                g.drawString("左(4)/右(6)：控制方向", 0 + k, this.startPos + 105 + k, 20);
                g.drawString("5：确认", 0 + k, this.startPos + 120 + k, 20);

                if (i == 1) {
                    g.setColor(255, 0, 0);
                }
                g.drawString("示例软件公司", 88 + k, this.startPos + 140 + k, 17);
                if (i == 1) {
                    g.setColor(255, 255, 0);
                }
                g.drawString("发行商网站：", 0 + k, this.startPos + 175 + k, 20);
                g.drawString("http://www.publisher.example ", 88 + k, this.startPos + 190 + k, 17);
                g.drawString("客服电话：", 0 + k, this.startPos + 205 + k, 20);
                g.drawString("01000000000", 88 + k, this.startPos + 220 + k, 17);
                g.drawString("电子邮件：", 0 + k, this.startPos + 235 + k, 20);
                g.drawString("service@publisher.example", 88 + k, this.startPos + 250 + k, 17);
            }
            break;
        }

        // Cleared at the end, so run may step the next frame.
        this.drawing = false;
    }

    /**
     * Synchronized with the frame in run, so key handling never overlaps a frame's changes. Codes
     * 50, 52, 54, 56 and 53 are the digit keys 2, 4, 6, 8 and 5 as MIDP numbers them. Each scene
     * handles a negative code together with its digit, and -6 mostly acts like 5.
     */
    protected synchronized void keyPressed( int keyCode ) {
        if( this.suspended ) {
            return;
        }

        this.hasPressKey = true;

        switch( this.scence ) {

        // Any key skips the splash.
        case SCENCE_SPLASH:
            changeScence( SCENCE_MENU );
            break;

        case SCENCE_MENU:
            switch( keyCode ) {
            case -6:
                if (!this.mSelShown)
                {
                    this.mSelShown = true;
                    this.timer.reset();
                } else {
                    switch (this.mSelIndex) {
                    // New game: every topic is reset to open, each ability to 50 and lives to 10.
                    // The player then enters a name.
                    case 0:
                        for (byte i = 0; i < this.state.length; i = (byte)(i + 1))
                            this.state[i] = 0;
                        for (byte i = 0; i < this.girlAbility.length; i = (byte)(i + 1))
                            this.girlAbility[i] = INITIAL_SCORE;
                        this.mPlayerLifeNum = MAX_LIFE;
                        changeScence( SCENCE_NAME);
                        break;
                    // Continue: the saved name, lives, topic counts and abilities replace the
                    // current ones, and play resumes on the board.
                    case 1:
                        this.save = new SaveData();
                        this.playerName = this.save.playerName;
                        this.mPlayerLifeNum = this.save.lives;
                        this.state = this.save.state;
                        this.girlAbility = this.save.girlAbility;
                        this.save.close();
                        this.save = null;
                        changeScence( SCENCE_BOARD);
                        break;
                    case 2:
                        changeScence( SCENCE_HIGHSCORE );
                        break;
                    case 3:
                        changeScence( SCENCE_OPTIONS );
                        break;
                    case 4:
                        changeScence( SCENCE_CREDITS );
                        break;
                    // Exit first switches to the empty exit scene so the menu images are freed,
                    // then closes the archive and ends the loop thread before quitting.
                    case 5:
                        changeScence( SCENCE_EXIT );
                        release();
                        this.midlet.quit();
                    }
                }
                break;
            // Codes grouped with 6 and 8 step the selection forward, and those grouped with 2 and
            // 4 step it back; the step is applied once the old strip has slid out.
            case -2:
            case -4:
            case 54:
            case 56:
                if (this.mSelShown) {
                    this.scencePhase = 1;
                    this.dir = 1;
                }
                break;
            case -1:
            case -3:
            case 50:
            case 52:
                if (this.mSelShown) {
                    this.scencePhase = 1;
                    this.dir = -1;
                }
            }

            break;
        case SCENCE_NAME:
            switch (keyCode) {
            // Left wraps from column 0 to the row's last column: 6 for the seven-letter rows, 4
            // for the row V to Z, and 2 for the button row.
            case 52:
            case -3:
                if (this.mCurCol > 0) {
                    this.mCurCol--;
                } else {
                    this.mCurCol = 6;
                    if (this.mCurBoardID == 3) this.mCurCol = 4;
                    if (this.mCurBoardID == 4) this.mCurCol = 2;
                }
                break;
            case 54:
            case -4:
                int k = 6;

                if (this.mCurBoardID == 3) k = 4;
                if (this.mCurBoardID == 4) k = 2;
                if (this.mCurCol < k) {
                    this.mCurCol++; break;
                }
                this.mCurCol = 0;

                break;
            // Up from the button row maps each button back over the letters (space to column 0,
            // back to 2, OK to 4). Up from row 0 wraps to the buttons, taking the button under the
            // old column.
            case 50:
            case -1:
                if (this.mCurBoardID > 0) {
                    if ((this.mCurBoardID == 4) && (this.mCurCol == 2)) this.mCurCol = 4;
                    if ((this.mCurBoardID == 4) && (this.mCurCol == 1)) this.mCurCol = 2;
                    this.mCurBoardID--;
                } else {
                    this.mCurBoardID = 4;
                    if ((this.mCurCol == 0) || (this.mCurCol == 1)) this.mCurCol = 0;
                    if ((this.mCurCol == 2) || (this.mCurCol == 3)) this.mCurCol = 1;
                    if ((this.mCurCol == 4) || (this.mCurCol == 5) || (this.mCurCol == 6)) this.mCurCol = 2;
                }
                break;
            // Down into the button row narrows columns 0-1, 2-3 and 4 to buttons 0, 1 and 2. From
            // row 2, columns 5 and 6 have no letter below, so the row is advanced twice to land on
            // the OK button. Down from the buttons wraps to row 0, undoing the up mapping.
            case 56:
            case -2:
                if (this.mCurBoardID < 4) {
                    if ((this.mCurBoardID == 3) && ((this.mCurCol == 0) || (this.mCurCol == 1))) this.mCurCol = 0;
                    if ((this.mCurBoardID == 3) && ((this.mCurCol == 2) || (this.mCurCol == 3))) this.mCurCol = 1;
                    if ((this.mCurBoardID == 3) && (this.mCurCol == 4)) this.mCurCol = 2;
                    if ((this.mCurBoardID == 2) && ((this.mCurCol == 5) || (this.mCurCol == 6))) {
                        this.mCurBoardID++;
                        this.mCurCol = 2;
                    }

                    this.mCurBoardID++;
                } else {
                    this.mCurBoardID = 0;
                    if (this.mCurCol == 2) this.mCurCol = 4;
                    if (this.mCurCol == 1) this.mCurCol = 2;
                }
                break;
            // On the button row, 5 adds a space, deletes the last character or, if the name is not
            // empty, accepts it. Elsewhere it appends the letter 65 + row*7 + column, so row 2,
            // column 3 gives 'R'. The name never grows past 7 characters.
            case -6:

            case 53:
                if (this.mCurBoardID == 4)
                {
                    if ((this.mCurCol == 0) && (this.strBuf.length() < 7)) {
                        this.strBuf.append(' ');
                    }
                    if ((this.mCurCol == 1) && (this.strBuf.length() > 0)) {
                        this.strBuf.deleteCharAt(this.strBuf.length() - 1);
                    }
                    if ((this.mCurCol == 2) && (this.strBuf.length() > 0)) {
                        this.playerName = this.strBuf.toString();
                        changeScence( SCENCE_INTRO);
                    }
                } else if (this.strBuf.length() < 7) {
                    char c = (char)(65 + this.mCurBoardID * 7 + this.mCurCol);
                    this.strBuf.append(c);
                }
                break;
            }

            break;
        case SCENCE_BOARD:
            // Keys wait until the saving message is gone.
            if (this.subState != SUB_ACTIVE) return;
            switch (keyCode) {
            // The save row has one cell, so left and right do nothing there; the other rows wrap
            // across 3 columns.
            case 54:
            case -4:
                if (this.mCurBoardID == 3) break;
                if (this.mCurCol < 2)
                    this.mCurCol++;
                else {
                    this.mCurCol = 0;
                }
                break;
            case 52:
            case -3:
                if (this.mCurBoardID == 3) break;
                if (this.mCurCol > 0) {
                    this.mCurCol--;
                } else {
                    this.mCurCol = 2;
                }
                break;
            // Down from row 2 sets the column to 0 for the save row; down from the save row wraps
            // to the top middle cell.
            case 56:
            case -2:
                if (this.mCurBoardID < 3) {
                    if (this.mCurBoardID == 2) {
                        this.mCurCol = 0;
                    }
                    this.mCurBoardID++;
                } else {
                    this.mCurBoardID = 0;
                    this.mCurCol = 1;
                }
                break;
            // Up from the save row lands on the middle of row 2; up from row 0 wraps to the save
            // row.
            case 50:
            case -1:
                if (this.mCurBoardID > 0) {
                    if (this.mCurBoardID == 3) {
                        this.mCurCol = 1;
                    }
                    this.mCurBoardID--;
                } else {
                    this.mCurBoardID = 3;
                    this.mCurCol = 0;
                }
                break;
            // On the save row, this writes the current name, lives, topic counts and abilities,
            // then shows the message for the ticks run counts.
            case -6:

            case 53:
                if (this.mCurBoardID == 3)
                {
                    this.save = new SaveData();
                    this.save.playerName = this.playerName;
                    this.save.lives = this.mPlayerLifeNum;
                    this.save.state = this.state;
                    this.save.girlAbility = this.girlAbility;
                    this.save.save();
                    this.save.close();
                    this.save = null;
                    this.timer.reset();
                    this.subState = SUB_SAVING;
                } else {
                    // Cell index is row*3 + column; a topic already visited STATE_FULL times
                    // cannot be chosen again.
                    int k = this.mCurBoardID * 3 + this.mCurCol;
                    if (this.state[k] < STATE_FULL) {
                        this.topicIdx = k;
                        changeScence( SCENCE_PICK );
                    }
                }

                break;
            }

            break;
        case SCENCE_PICK:
            switch (keyCode) {
            case -6:

            case 53:
                // Selecting starts the questions with the girl now shown.
                changeScence( SCENCE_GAME );
                break;
            case -1:
            case -3:
            case 50:
            case 52:
                this.scencePhase = 1;
                this.dir = -1;
                break;
            case -4:
            case -2:
            case 54:
            case 56:
                this.scencePhase = 1;
                this.dir = 1;
            }

            break;
        case SCENCE_GAME:
            // Input is ignored while the entry animation, a result mark or the failure message is
            // showing.
            if ((this.subState == SUB_ENTERING) || (this.subState == SUB_RIGHT) || (this.subState == SUB_WRONG) || (this.subState == SUB_GAME_OVER))
                return;
            switch (keyCode) {
            // -7 opens the quit question, or closes it back to play.
            case -7:
                if (this.subState == SUB_CONFIRM) {
                    this.subState = SUB_ACTIVE;
                } else {
                    this.subState = SUB_CONFIRM;
                }
                break;
            // -6 answers yes to the quit question; otherwise it toggles pause.
            case -6:
                if (this.subState == SUB_CONFIRM) {
                    changeScence( SCENCE_MENU );
                } else if (this.subState == SUB_PAUSED) {
                    this.subState = SUB_ACTIVE;
                } else {
                    this.subState = SUB_PAUSED;
                }
                break;
            // 四个选项按 2x2 排列：1 2 / 3 4
            case -4:
            // Right wraps within a row: 1 to 2 and back to 1, 3 to 4 and back to 3.
            case 54:
                if (this.subState != SUB_CONFIRM && this.subState != SUB_PAUSED) {
                    if (this.mQIdx == 2)
                        this.mQIdx = 1;
                    else if (this.mQIdx == 4)
                        this.mQIdx = 3;
                    else {
                        this.mQIdx++;
                    }
                }
                break;
            // Left is the mirror of right and wraps the same way.
            case -3:
            case 52:
                if (this.subState != SUB_CONFIRM && this.subState != SUB_PAUSED) {
                    if (this.mQIdx == 1)
                        this.mQIdx = 2;
                    else if (this.mQIdx == 3)
                        this.mQIdx = 4;
                    else {
                        this.mQIdx--;
                    }
                }
                break;
            // Down and up move between the two rows by 2 and wrap, so from slot 1 either key
            // reaches slot 3.
            case -2:
            case 56:
                if (this.subState != SUB_CONFIRM && this.subState != SUB_PAUSED) {
                    if (this.mQIdx == 3)
                        this.mQIdx = 1;
                    else if (this.mQIdx == 4)
                        this.mQIdx = 2;
                    else {
                        this.mQIdx += 2;
                    }
                }
                break;
            case -1:
            case 50:
                if (this.subState != SUB_CONFIRM && this.subState != SUB_PAUSED) {
                    if (this.mQIdx == 1)
                        this.mQIdx = 3;
                    else if (this.mQIdx == 2)
                        this.mQIdx = 4;
                    else {
                        this.mQIdx -= 2;
                    }
                }
                break;
            // Counts as right whatever slot is selected.
            case 42:
                if (this.cheatEnabled) {
                    answer(true);
                }

                break;
            case 53:
                if (this.subState != SUB_CONFIRM && this.subState != SUB_PAUSED) {
                    if (this.answerOrder[(this.mQIdx - 1)] == 1) {
                        answer(true);
                    }
                    else
                        answer(false);
                }

                break;
            }

            break;
        // Any key leaves the score screen. If a topic is still open, play returns to the board;
        // otherwise the girl with the highest ability is entered in the ranking with that ability,
        // and the ending follows.
        case SCENCE_SCORE:
            boolean unfinished = false;

            for (byte i = 0; i < BOUNDS_BOARD; i = (byte)(i + 1))
            {
                if (this.state[i] < STATE_FULL) {
                    unfinished = true;

                    break;
                }
            }

            if (unfinished) {
                changeScence(SCENCE_BOARD);
                break;
            }

            this.girlIdx = (byte)indexOfMax(this.girlAbility);
            this.ranking = new HighScoreTable();
            this.ranking.add(this.playerName, this.girlAbility[this.girlIdx]);
            this.ranking.close();
            this.ranking = null;

            // If the best ability is below that girl's needed score, girlIdx becomes STATUS_BUSY
            // and the ending loads the lonely story. For example, abilities 110, 95 and 85 pick
            // girl 0, whose 110 is under her 120.
            if (this.girlAbility[this.girlIdx] < needScores[this.girlIdx]) {
                this.girlIdx = STATUS_BUSY;
            }
            changeScence(SCENCE_END_GOOD);

            break;
        case SCENCE_END_GOOD:
            // Only code -2 acts here, moving the text 5 pixels further up.
            if (keyCode == -2) {
                this.startPos -= 5;
            }
            break;
        case SCENCE_HIGHSCORE:
            changeScence(SCENCE_MENU);
            break;
        case SCENCE_CREDITS:
            switch (keyCode) {
            case -2:
                if (this.startPos > -135) {
                    this.startPos -= 3;
                }
                break;
            case -1:
                if (this.startPos < 0) {
                    this.startPos += 3;
                }
                break;
            // 35 turns on the answer key and then falls through, so it also resets the scroll and
            // returns to the menu like any other key.
            case 35:
                this.cheatEnabled = true;
            default:
                this.startPos = 0;
                changeScence( SCENCE_MENU);
            }

            break;
        case SCENCE_OPTIONS:
            // Up and down cycle the rows 1 to 3. Either side key flips the choice in the current
            // row, and row 3 ignores them. -6 on row 3 leaves the screen, and changeScence saves
            // the settings on the way out.
            switch (keyCode) {
            case -1:
                this.optionRow -= 1;
                if (this.optionRow < 1) {
                    this.optionRow = 3;
                }
                break;
            case -2:
                this.optionRow += 1;
                if (this.optionRow > 3) {
                    this.optionRow = 1;
                }
                break;
            case -4:
            case -3:
                if (this.optionRow == 1) {
                    if (this.musicOptNum == 1)
                        this.musicOptNum = 2;
                    else {
                        this.musicOptNum = 1;
                    }
                }
                if (this.optionRow != 2) break;
                if (this.diffOptNum == 1)
                    this.diffOptNum = 2;
                else {
                    this.diffOptNum = 1;
                }

                break;
            case -6:
                if (this.optionRow == 3)
                    changeScence( SCENCE_MENU );
                break;
            }

            break;
        }

        this.hasPressKey = false;
        repaint();
    }

    /**
     * Held keys repeat the press handling when the device reports repeats.
     */
    protected void keyRepeated(int keyCode) {
        if (hasRepeatEvents())
            keyPressed(keyCode);
    }

    /**
     * Opens the image archive, reads the stored sound and difficulty, and builds the sound player,
     * ticker and clip. It starts the loop thread last, since the scenes the loop steps use the
     * ticker. Any exception only prints a message, leaving the later fields null.
     */
    public void initGame() {
        try {
            this.resource = new ResourceLoader();
            this.resource.open( "/image.bin" );

            this.save = new SaveData();
            this.soundOpt = this.save.soundOn;
            this.diffOpt = this.save.difficulty;
            this.save.close();
            this.save = null;

            this.soundPlayer = new SoundPlayer();

            this.timer = new GameTicker(100);
            this.timer.start();
            this.clip = new ClipRect(0, 0, 0, 0);

            this.gameThread = new Thread( this );
            this.gameThread.start();
        } catch( Exception x ) {
            System.out.println( "Initialization Failure!" );
        }
    }

    /**
     * Closes the archive and drops the helpers; clearing gameThread ends the loop at its next
     * check.
     */
    public void release() {

        this.resource.close();
        this.resource = null;

        this.soundPlayer = null;
        this.gameThread = null;

        this.timer = null;
        this.clip = null;

        System.gc();
    }

    /**
     * Clearing the field makes run stop after its current frame.
     */
    public synchronized void stopThread() {
        this.gameThread = null;
    }

    /**
     * Starts a fresh loop thread; an older thread that is still running sees it is no longer
     * current and ends.
     */
    public synchronized void startThread() {
        this.gameThread = new Thread( this );
        this.gameThread.start();
    }

    /**
     * Swaps scenes in two steps under the suspended flag. First the old scene's images and buffers
     * are dropped and System.gc is asked to reclaim them, so the two scenes' pictures are not held
     * at once; then the new scene's images are loaded and its positions reset. It is called from
     * run, keyPressed and the constructor.
     */
    public void changeScence( byte NextScence ) {

        this.suspended = true;

        // 释放旧场景的资源
        switch( this.scence ) {

        case SCENCE_SPLASH:

            this.img_mt = this.img_sl = this.img_bb = this.img_sp = null;
            break;
        case SCENCE_MENU:

            this.img_mainBg = this.img_title = this.img_menuStrip = null;
            break;
        case SCENCE_NAME:

            this.img1 = null;
            this.imgGraphics = null;
            this.img3 = null;

            this.strBuf = null;
            break;
        case SCENCE_INTRO:
            this.img1 = null;
            this.imgGraphics = null;
            this.img3 = null;

            this.story = null;

            break;
        case SCENCE_BOARD:

            this.img1 = null;
            this.imgGraphics = null;
            this.img3 = null;

            this.img4 = null;
            this.img_box0 = null;
            this.img_box1 = null;
            this.img_board = null;
            this.img_board2 = null;
            break;
        case SCENCE_PICK:

            this.img3 = null;
            this.img_pickBox = null;
            this.img_box1 = null;
            this.img_girls[0] = null;
            this.img_girls[1] = null;
            this.img_girls[2] = null;

            this.img_girls = null;
            break;
        case SCENCE_GAME:

            this.img22 = null;
            this.img_src2 = null;
            this.img_answerPanel = null;

            this.img2 = null;
            this.img23 = null;
            this.img_clock = null;
            this.img_num = null;

            this.img_rightHit = null;

            this.img_mistakeHit = null;

            this.answerOrder = null;
            break;
        case SCENCE_SCORE:
            this.img3 = null;
            this.img_heads = null;
            this.img_faces = null;
            break;
        case SCENCE_END_GOOD:
            this.img1 = null;
            this.imgGraphics = null;
            this.img3 = null;

            this.img2 = null;

            this.story = null;
            break;
        case SCENCE_HIGHSCORE:
            this.img1 = null;
            this.imgGraphics = null;
            this.img3 = null;

            this.record = null;
            this.score = null;

            break;
        // Leaving options stores the choices: a 1 becomes setting 1 and anything else 0, and the
        // saved values also become the live soundOpt and diffOpt.
        case SCENCE_OPTIONS:
            this.img3 = null;
            this.img_optionPanel = null;
            this.save = new SaveData();
            this.save.soundOn = this.soundOpt = this.musicOptNum == 1 ? (byte)1 : (byte)0;
            this.save.difficulty = this.diffOpt = this.diffOptNum == 1 ? (byte)1 : (byte)0;
            this.save.save();
            this.save.close();
            this.save = null;
            break;
        case SCENCE_CREDITS:
            this.img3 = null;
            break;
        }

        System.gc();

        this.scence = NextScence;

        // 载入新场景的资源
        switch( this.scence ) {

        case SCENCE_SPLASH:
            this.img_mt = this.resource.loadImage("pic/monternet.png");

            this.img_sl = this.resource.loadImage("pic/slogan.png");

            this.img_bb = this.resource.loadImage("pic/bbox.png");

            this.img_sp = this.resource.loadImage("pic/splogo.png");

            this.scencePhase = 0;
            this.timer.reset();

            break;
        case SCENCE_MENU:
            this.img_mainBg = this.resource.loadImage("pic/main.png");

            this.img_title = this.resource.loadImage("pic/title.png");

            this.img_menuStrip = this.resource.loadImage("pic/menu.png");

            // The strip starts just off the left edge at speed 10, so phase 0 slides it in, and
            // the background scroll restarts.
            this.scencePhase = 0;
            this.spd = 10;
            this.mSelIndex = 0;
            this.menuStripX = -this.img_menuStrip.getWidth();
            this.bgX = 0; this.bgY = -28;
            this.timer.reset();

            break;
        case SCENCE_NAME:
            // The name board is drawn once into img1: two framed boxes, a prompt, the letters A to
            // Z in 7 columns of 16 pixels and rows of 17, each letter centred in a 10-pixel slot
            // by its width, and the three button labels.
            this.strBuf = new StringBuffer();
            this.img1 = DirectUtils.createImage(getWidth(), getHeight(), 16711935);

            this.img3 = this.resource.loadImage("pic/back1.png");

            this.imgGraphics = this.img1.getGraphics();
            imgGraphics.setColor(0, 0, 0);
            imgGraphics.drawRoundRect(5, 6, 120, 20, 8, 8);
            imgGraphics.drawRoundRect(5, 36, 120, 90, 8, 8);
            imgGraphics.setColor(196, 76, 65);
            imgGraphics.drawRoundRect(4, 5, 120, 20, 8, 8);
            imgGraphics.drawRoundRect(4, 35, 120, 90, 8, 8);
            imgGraphics.setColor(0, 0, 0);

            Font f1 = Font.getFont(32, 0, 8);
            imgGraphics.setFont(f1);
            imgGraphics.drawString("您的姓名：", 10, 10, 20);

            for (int i = 65; i < 91; i++) {
                char c = (char) i;
                imgGraphics.drawString(c + "", 14 + (i - 65) % 7 * 16 + (10 - f1.charWidth(c)) / 2, 40 + (i - 65) / 7 * 17, 20);
            }
            imgGraphics.drawString("空格   后退     确定", 16, 108, 20);

            this.bgX = 0; this.bgY = -28;
            this.mCurBoardID = 0; this.mCurCol = 0;

            break;
        case SCENCE_INTRO:
            this.img1 = DirectUtils.createImage(getWidth(), 300, 16711935);

            this.img3 = this.resource.loadImage("pic/back1.png");

            imgGraphics = this.img1.getGraphics();
            this.story = "我的名字叫" + this.playerName +
                        "，也是这所无限高校的新生！很幸运地我以第一志愿考上了这所梦寐以求的学校，真无法形容现在的感受，因为我竟然能和在我心中暗恋已久的对象--Christina上同一所学校，事实上我和她从小就是青梅竹马的好朋友。听说在这所学校还有一个浪漫的传说：“如果有女孩在校园尽头的那个传说的喷泉下向你表达爱意，那你们将获得永远的幸福！”真希望这个传说是真的……";
            this.storyLength = this.story.length();

            imgGraphics.setFont(Font.getFont(64, 0, 8));
            for (int i = 0; i < 2; i++) {
                byte k = 0;
                if( i == 0 ) {
                    ( imgGraphics ).setColor(0, 0, 0);
                    k = (byte) (k + 1);
                }
                else{
                    ( imgGraphics ).setColor(255, 255, 0);
                }

                for (int j = 0; j < this.storyLength; j += 10) {
                    imgGraphics.drawString(this.story.substring(j, j + 10 > this.storyLength ? this.storyLength : j + 10), 2 + k, j / 10 * 16 + k, 20);
                }
            }
            startPos = getHeight();
            break;
        case SCENCE_BOARD:
            // The board is built into img1: the 3 by 3 topic cells from the open or closed strip
            // of img_board, the save bar, and labels for open topics only, so a closed topic shows
            // as an empty closed cell. It is rebuilt on every entry, which is how a finished topic
            // appears closed.
            this.img1 = DirectUtils.createImage(getWidth(), getHeight(), 16711935);

            this.img3 = this.resource.loadImage("pic/back1.png");

            this.img4 = this.resource.loadImage("pic/hand.png");

            this.img_box0 = this.resource.loadImage("pic/box0.png");

            this.img_box1 = this.resource.loadImage("pic/box1.png");

            this.img_board = this.resource.loadImage("pic/board.png");

            this.img_board2 = this.resource.loadImage("pic/board2.png");

            imgGraphics = this.img1.getGraphics();

            imgGraphics.drawImage(this.img_box0, 11, 0, 20);
            imgGraphics.drawImage(this.img_box1, 0, 180, 20);

            for (byte i = 0; i < 3; i = (byte)(i + 1)) {
                for (byte j = 0; j < 3; j = (byte)(j + 1)) {
                    if (this.state[(i * 3 + j)] < STATE_FULL) {
                        this.clip.set(0, 0, 30, 14);
                    } else {
                        this.clip.set(0, 14, 30, 14);
                    }
                    SpriteRenderer.draw(imgGraphics, this.img_board, this.clip, 17 + j * 32, 26 + i * 17);
                }
            }

            imgGraphics.drawImage(this.img_board2, 17, 78, 20);

            imgGraphics.setFont(Font.getFont(64, 0, 8));
            for (byte i = 0; i < 2; i = (byte)(i + 1)) {
                byte k = 0;
                if (i == 0) {
                    imgGraphics.setColor(0, 0, 0);
                    k = (byte)(k + 1);
                } else {
                    imgGraphics.setColor(255, 255, 255);
                }

                if (this.state[0] < STATE_FULL) imgGraphics.drawString("节目", 20 + k, 26 + k, 20);

                if (this.state[1] < STATE_FULL) imgGraphics.drawString("电视", 52 + k, 26 + k, 20);

                if (this.state[2] < STATE_FULL) imgGraphics.drawString("名星", 84 + k, 26 + k, 20);

                if (this.state[3] < STATE_FULL) imgGraphics.drawString("电脑", 20 + k, 43 + k, 20);

                if (this.state[4] < STATE_FULL) imgGraphics.drawString("游戏", 52 + k, 43 + k, 20);

                if (this.state[5] < STATE_FULL) imgGraphics.drawString("电影", 84 + k, 43 + k, 20);

                if (this.state[6] < STATE_FULL) imgGraphics.drawString("动漫", 20 + k, 60 + k, 20);

                if (this.state[7] < STATE_FULL) imgGraphics.drawString("体育", 52 + k, 60 + k, 20);

                if (this.state[8] < STATE_FULL) imgGraphics.drawString("健康", 84 + k, 60 + k, 20);

                imgGraphics.drawString("保 存 游 戏", 35 + k, 78 + k, 20);
            }
            imgGraphics.drawString(this.playerName + "请选择:", 8, 105, 20);

            this.mCurBoardID = 0; this.mCurCol = 0; this.topicIdx = 0; this.subState = SUB_ACTIVE;

            break;
        case SCENCE_PICK:
            // The first girl starts off the left edge, and animState -1 begins the idle wait.
            this.img_girls = new Image[MAX_GIRL];
            this.img3 = this.resource.loadImage("pic/back1.png");

            this.img_pickBox = this.resource.loadImage("pic/box1.png");

            this.img_box1 = this.resource.loadImage("pic/box4.png");

            this.img_girls[0] = this.resource.loadImage("pic/girl0.png");
            this.img_girls[1] = this.resource.loadImage("pic/girl1.png");
            this.img_girls[2] = this.resource.loadImage("pic/girl2.png");

            this.scencePhase = 0;
            this.spd = 10;

            this.animState = -1;

            this.girlIdx = 0;
            this.imgX = (short) -this.img_girls[this.girlIdx].getWidth();
            this.imgY = (short) ( 208 - this.img_girls[this.girlIdx].getHeight());

            break;
        case SCENCE_GAME:
            // The game scene starts with the panel below the screen, the paper off the left edge
            // and the girl off the right edge, so the entry animation in run brings them in.
            this.answerOrder = new byte[4];

            this.img22 = this.resource.loadImage("pic/scene1.png");

            this.img_src2 = this.resource.loadImage("pic/box2.png");

            this.img_answerPanel = this.resource.loadImage("pic/box3.png");

            this.img2 = this.resource.loadImage("pic/girl" + this.girlIdx + ".png");

            this.img23 = this.resource.loadImage("pic/life.png");

            this.img_clock = this.resource.loadImage("pic/time.png");

            this.img_num = this.resource.loadImage("pic/number.png");

            this.img_rightHit = this.resource.loadImage("pic/true.png");

            this.img_mistakeHit = this.resource.loadImage("pic/false.png");

            this.scencePhase = 0;
            this.mNewPaperPX = -76; this.panelY = 208; this.imgX = 176;
            // 每个话题占题库中连续的 10 道题
            this.mQStartIdx = (this.topicIdx * 10); this.mQEndIdx = ((this.topicIdx + 1) * 10 - 1);
            this.mQIdx = 1;
            this.questionNum = 0;

            shufflingAnswer();
            this.animState = -1;
            // diffOpt 0 gives 15 seconds a question; any other value gives 9.
            if (this.diffOpt == 0) {
                this.timeLeft = 15;
            }
            else {
                this.timeLeft = 9;
            }

            this.subState = SUB_ENTERING;

            break;
        case SCENCE_END_GOOD:
            this.img1 = DirectUtils.createImage(getWidth() / 2, 220, 16711935);

            this.img3 = this.resource.loadImage("pic/back1.png");

            if (this.girlIdx != -1)
                this.img2 = this.resource.loadImage("pic/girl" + this.girlIdx + ".png");
            imgGraphics = this.img1.getGraphics();
            if (this.girlIdx != -1)
                this.story = "三年的高校生活结束了，这个学校的传说真的应验了呢！我真的和我心爱的女孩走到了一起，开始了我们新的生活！愿这个浪漫的传说能够永远流传下去……";
            else {
                this.story = "三年的高校生活结束了，可我还是孤身一人，这个学校的传说在我的身上怎么就不灵呢？唉，如果上天能给我一次重来的机会，我一定会对那个女孩说……";
            }
            this.storyLength = this.story.length();

            imgGraphics.setFont(Font.getFont(64, 0, 8));
            for (byte i = 0; i < 2; i = (byte)(i + 1)) {
                byte k = 0;
                if( i == 0 ) {
                    ( imgGraphics ).setColor(0, 0, 0);
                    k = (byte) (k + 1);
                }
                else{
                    if (this.girlIdx != -1)
                        ( imgGraphics ).setColor(255, 153, 0);
                    else{
                        ( imgGraphics ).setColor(204, 204, 204);
                    }
                }

                for (int j = 0; j < this.storyLength; j += 5) {
                    imgGraphics.drawString(this.story.substring(j, j + 5 > this.storyLength ? this.storyLength : j + 5), 2 + k, j / 5 * 16 + k, 20);
                }
            }
            this.animState = -1;
            startPos = getHeight();

            if( this.girlIdx != -1 ){

                this.imgX = (short)(getWidth() - this.img2.getWidth());
                this.imgY = (short)(getHeight() - this.img2.getHeight());
            }

            break;
        case SCENCE_SCORE:
            this.img3 = this.resource.loadImage("pic/back1.png");

            this.img_heads = this.resource.loadImage("pic/head.png");

            this.img_faces = this.resource.loadImage("pic/face.png");

            // Bars restart from zero each time, so run animates them up to gvLen.
            this.barLength[0] = 0;
            this.barLength[1] = 0;
            this.barLength[2] = 0;

            break;
        case SCENCE_HIGHSCORE:

            // The ranking is drawn once into an 80-pixel-high picture, 14 pixels a row, with names
            // on the left and scores right-aligned at x 118, each with a one-pixel shadow.
            this.img1 = DirectUtils.createImage(getWidth(), 80, 16711935);

            this.img3 = this.resource.loadImage("pic/back.png");

            imgGraphics = this.img1.getGraphics();

            this.ranking = new HighScoreTable();
            this.record = this.ranking.getNames();
            this.score = this.ranking.getScores();
            this.ranking.close();
            this.ranking = null;

            imgGraphics.setFont(Font.getFont(0, 1, 0));
            for (byte i = 0; i < this.score.length; i = (byte)(i + 1)) {
                imgGraphics.setColor(0, 0, 0);
                imgGraphics.drawString(this.record[i], 11, i * 14 + 1, 20);
                imgGraphics.drawString(this.score[i] + "", 119, i * 14 + 1, 24);
                imgGraphics.setColor(255, 255, 0);
                imgGraphics.drawString(this.record[i], 10, i * 14, 20);
                imgGraphics.drawString(this.score[i] + "", 118, i * 14, 24);
            }

            break;
        case SCENCE_OPTIONS:
            this.img3 = this.resource.loadImage("pic/back.png");

            this.img_optionPanel = this.resource.loadImage("pic/option.png");

            // Settings become box choices: a stored 1 selects the left box, and anything else
            // becomes 0, which paint and the toggle treat as the right box.
            this.musicOptNum = this.soundOpt == 1 ? (byte)1 : (byte)0;
            this.diffOptNum = this.diffOpt == 1 ? (byte)1 : (byte)0;

            break;
        case SCENCE_CREDITS:
            this.img3 = this.resource.loadImage("pic/back.png");

            this.startPos = 0;

            break;
        case SCENCE_EXIT:
            break;
        }

        // run and paint see the new scene only here, after all its images are loaded.
        this.suspended = false;
        repaint();
    }

    // 在当前话题范围内随机抽题，并把四个选项随机排列（1 为正确答案）
    public void shufflingAnswer() {
        // Picks a question from the topic's block, then fills the four slots one at a time,
        // redrawing a slot's value from 1 to 4 while it matches any earlier slot, so the inner
        // loop ends only when the slot differs from all before it.
        this.mCurRawQIdx = SpriteRenderer.randomInRange(this.mQStartIdx, this.mQEndIdx);

        for (int i = 0; i < 4; i++) {
            this.answerOrder[i] = (byte)SpriteRenderer.randomInRange(1, 4);
            while (i > 0) {
                boolean distinct = true;
                for (int k = i - 1; k >= 0; k--) {
                    if( this.answerOrder[k] == this.answerOrder[i] ) {
                        this.answerOrder[i] = (byte) SpriteRenderer.randomInRange(1, 4);
                        distinct = false;
                        break;
                    }
                }
                if( distinct )
                    break;
            }
        }
    }
    /**
     * Scores the current question and sets the result state; the timer reset starts the 5-tick
     * result display in run. Right: the chosen girl gains 2, each other girl loses 1 unless she is
     * at 1, and lives rise by 1 up to 10. Wrong: the chosen girl loses 2 only if she stays above
     * 1, so 3 stays 3 and 4 becomes 2. A life is lost unless only 1 is left, which ends the game
     * instead.
     */
    public void answer(boolean right) {
        if (right) {
            if (this.soundOpt == 1) this.soundPlayer.playTone();
            for (byte i = 0; i < MAX_GIRL; i = (byte)(i + 1)) {
                if (i == this.girlIdx) this.girlAbility[i] += 2;
                else {
                    if (this.girlAbility[i] - 1 > 0) this.girlAbility[i] -= 1;
                }
            }
            if (this.mPlayerLifeNum < MAX_LIFE)
                this.mPlayerLifeNum = (byte)(this.mPlayerLifeNum + 1);
            this.subState = SUB_RIGHT;
        }
        else {
            if (this.soundOpt == 1) {
                this.soundPlayer.playError();
            }
            if (this.girlAbility[this.girlIdx] - 2 > 1) this.girlAbility[this.girlIdx] -= 2;

            if (this.mPlayerLifeNum > 1) {
                this.mPlayerLifeNum = (byte)(this.mPlayerLifeNum - 1);
                this.subState = SUB_WRONG;
            }
            else {
                this.subState = SUB_GAME_OVER;
            }
        }
        this.timer.reset();
    }

    /**
     * Covers the canvas with copies of img, starting at (bgX, bgY); since tileBackground keeps
     * both between -28 and 0, the grid of copies also reaches the top and left edges.
     */
    public void tile(Graphics g, Image img) {
        int width = getWidth();
        int height = getHeight();
        int imgWidth = img.getWidth();
        int imgHeight = img.getHeight();

        for (int i = this.bgY; i <= height; i += imgHeight) {
            for (int j = this.bgX; j <= width; j += imgWidth) {
                g.drawImage(img, j, i, 20);
            }
        }
    }
    /**
     * Moves the background one pixel left and one down each frame, wrapping each coordinate after
     * 28 pixels, so the offsets repeat every 28 frames.
     */
    public void tileBackground() {
        bgX = ( bgX - 1 );
        bgY = ( bgY + 1 );

        if (bgX <= -28) {
            bgX = 0;
        }

        if (bgY >= 0)
            bgY = -28;
    }

    /**
     * Returns the first index of the largest value, since only a strictly larger value moves it:
     * {60, 80, 80} gives 1. An empty array gives 0.
     */
    public int indexOfMax(int[] values) {
        int i = 0;

        for (int j = 1; j < values.length; j++) {
            if( values[i] < values[j] ) {
                i = j;
            }
        }

        return i;
    }

    /**
     * Draws a white-edged red box with one centred message (anchor 17 centres the text on x 88):
     * kind 0 is pause, 1 the return-to-menu question, 2 saving, and 3 failure.
     */
    public void drawSay(Graphics g, int kind) {

        switch( kind ) {
            case 0:

                g.setColor(255, 255, 255);
                g.fillRect(63, 91, 50, 25);

                g.setColor(255, 0, 0);
                g.fillRect(65, 93, 46, 21);

                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(64, 0, 8));
                g.drawString("暂停", 88, 97, 17);

                break;
            case 1:

                g.setColor(255, 255, 255);
                g.fillRect(34, 91, 108, 25);

                g.setColor(255, 0, 0);
                g.fillRect(36, 93, 104, 21);

                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(64, 0, 8));
                g.drawString("返回主界面？ 是/否", 88, 97, 17);

                break;
            case 2:

                g.setColor(255, 255, 255);
                g.fillRect(48, 91, 80, 25);

                g.setColor(255, 0, 0);
                g.fillRect(50, 93, 76, 21);

                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(64, 0, 8));
                g.drawString("保存数据中...", 88, 97, 17);

                break;
            case 3:

                g.setColor(255, 255, 255);
                g.fillRect(44, 87, 88, 33);

                g.setColor(255, 0, 0);
                g.fillRect(46, 89, 84, 29);

                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(0, 1, 0));
                g.drawString("游戏失败！", 88, 95, 17);
        }
    }
}
