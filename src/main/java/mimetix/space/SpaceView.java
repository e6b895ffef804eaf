/*
 * Runs a surface-backed arcade shooter. The constructor picks one of four layout presets from the
 * screen width, then loads art, strings, sounds and paints, and writes per-size statics into
 * Spaceship, Alien, Boss and Power. surfaceCreated starts a SpaceThread that, while running is
 * true, locks the canvas about every 33 ms, scrolls the star field and switches on the static game
 * mode to draw a title, pause, win, game-over or play frame. A play frame starts at stage 0 while
 * the ship flies in, goes on through alien and boss stages, and reaches COMPLETE, which hands over
 * to winGame. Mode, stage and scores are static, so every instance of this view shares them.
 */
package mimetix.space;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

/**
 * The class-wide suppression covers the deprecated platform calls used below, such as
 * Resources.getDrawable(int) and Vibrator.vibrate(long).
 */
@SuppressWarnings("deprecation")

public class SpaceView extends SurfaceView implements SurfaceHolder.Callback {
    // 화면 크기
    static final int WIDTH = SpaceWar.width;
    /**
     * Width and height are copied from SpaceWar once, when this class is initialised, so every
     * size derived from them below is fixed from then on.
     */
    static final int HEIGHT = SpaceWar.height;
    static final int MID_WIDTH = WIDTH / 2;
    static final int MID_HEIGHT = HEIGHT / 2;
    // 모드 상수
    static final int READY = 0;
    /**
     * Mode and stage values share one number space: ATTACK and PLAY are both 1, PAUSE and BOSS1
     * are both 2, WIN and BOSS2 are both 3, and OVER and COMPLETE are both 4. The field game must
     * be compared only against the mode constants, and stage only against the stage constants.
     */
    static final int ATTACK = 1;
    static final int PLAY = 1;
    static final int PAUSE = 2;
    static final int COMPLETE = 4;
    static int screen = 1;
    /**
     * Screen presets are chosen in the constructor by an exact width match: 240, 320 and 480 each
     * get their own preset, and every other width, larger or smaller, falls to R600.
     */
    static final int R600 = 0;
    static final int R480 = 1;
    static final int R320 = 2;
    static final int R240 = 3;
    static final int TITLE = 0;
    static final int BOSS1 = 2;
    static final int BOSS2 = 3;
    static final int OVER = 4;
    static final int WIN = 3;

    // 테이블 정보들
    static final int DELAY = 33;
    /**
     * After a shot, timer is set to timerMax and counts down one per play frame, and the next shot
     * can only come on the frame after it reaches 0. With 10 that is one shot every 11 frames; a
     * rapid-fire pickup sets timerMax to 5, which gives one every 6 frames.
     */
    static final int TIMER_MAX = 10;

    // 레벨 보정치
    static int dlevel = 1;

    // 배경 스크롤 정보
    static final int STAR_MAX = 16;
    /**
     * Star radius and base fall step scale with the screen. At 480 by 800, STAR_SIZE is 2 and
     * STAR_SPEED is 5, so each star gets radius 2 or 3 and a speed of twice its radius plus 0 to
     * 4.
     */
    static final int STAR_SIZE = WIDTH / 240; // 별 크기
    static final int STAR_SPEED = HEIGHT / 160; // 별 속도
    // 화면 크기에 따른 보정치
    static int musicX;
    /**
     * These layout values are static and set by the preset switch in the constructor, so the most
     * recently constructed view decides them for all code that reads them.
     */
    static int musicY;
    static int musicSize;
    static int scoreX;
    static int healthSize;
    static int shipY;
    static int headingY;
    static int messageY;
    static int startY;
    static int scrollSpeed;

    // 상태 정보들
    static int score = 0;
    /**
     * Raised only through setHiScore, when a finished or won game's score beats it. hstext stays
     * empty until then, so the title shows no high score at first.
     */
    static int hiscore = 0;
    /**
     * Current mode: TITLE, ATTACK, PAUSE, WIN or OVER. The render loop switches on it every frame.
     */
    static int game = TITLE;
    /**
     * Stage 0 means the ship is still flying in. prepareGame sets it to 1. BOSS1 and BOSS2 make
     * drawBoss summon a boss when none is shown, and COMPLETE makes the loop call winGame.
     */
    static int stage = 0;
    /**
     * Reset to TIMER_MAX by startGame and lowered to 5 by the rapid-fire pickup. drawAliens also
     * reads it to decide which pickup to drop.
     */
    static int timerMax = TIMER_MAX;
    /**
     * Counts down once per play frame; a shot is allowed only when it is 0.
     */
    int timer = 0; // 발사 간격 타이머
    /**
     * X positions of the instruction and credit lines, which scroll left. Both start 20 pixels
     * past the right edge, and showTitle puts them back there.
     */
    int insX = WIDTH + 20;
    int creditsX = WIDTH + 20;
    /**
     * Drives the title gradient. It moves by cycleDir (+1 or -1) each title frame and bounces
     * between -45 and 300.
     */
    int cycleColor = 0;
    int cycleDir = 1;

    // 백터 정보들
    int[] starX = new int[STAR_MAX];
    /**
     * Parallel per-star arrays, indexed 0 to STAR_MAX - 1 and filled at random by the constructor.
     * winGame and endGame rebuild starSpeed from starSize.
     */
    int[] starY = new int[STAR_MAX];
    int[] starSize = new int[STAR_MAX];
    int[] starSpeed = new int[STAR_MAX];
    String stext = "0";
    String hstext = "";
    /**
     * Indexed with SpaceWar.music - 1, so when SpaceWar.music is above 0 it must be 1 or 2 to stay
     * inside this two-slot array.
     */
    String[] music = new String[2];

    // 오브젝트 정보들
    Spaceship ship = new Spaceship();
    Boss boss = new Boss();
    /**
     * Pickup slots. Slot 0 only ever receives mines dropped from above the top edge; slot 1
     * receives the pickups dropped where an alien was shot.
     */
    Power[] powers = new Power[2];
    /**
     * Five aliens are created once and reused for every game; prepareGame shows them again instead
     * of allocating new ones.
     */
    Alien[] aliens = new Alien[5];
    Random rnd = new Random();

    // 서피스뷰 정보들
    Boolean running = false;
    Paint paint = new Paint();
    Paint starPaint = new Paint();
    Paint textPaint = new Paint();
    Paint ctextPaint = new Paint();
    Paint titlePaint = new Paint();
    Paint winPaint = new Paint();
    Paint overPaint = new Paint();
    Paint laserPaint = new Paint();
    /**
     * The holder's canvas is locked and posted by SpaceThread each frame. The same object is the
     * monitor the frame update is synchronized on.
     */
    SurfaceHolder holder = getHolder();
    Vibrator vibrator;

    // 텍스트 정보들
    String title;
    String heading;
    String win;
    String over;
    String pause;
    String instruction;
    String start;
    String restart;
    String credits;
    String[] dlevels;
    String[] comments;
    Bitmap background;
    Drawable musicImage;

    // 효과음 정보들
    static MediaPlayer winVoice;
    static MediaPlayer readyVoice;
    static MediaPlayer laserVoice;
    static MediaPlayer rfireVoice;
    static MediaPlayer sfireVoice;
    static MediaPlayer tfireVoice;
    static MediaPlayer healthVoice;
    static MediaPlayer shieldVoice;
    static MediaPlayer preparedVoice;
    static MediaPlayer annoyedVoice;
    static MediaPlayer explosion;

    // 생성자
    public SpaceView(Context context) {
        // The callback registration lets surfaceCreated and surfaceDestroyed start and stop the
        // render thread. The statics of the sprite classes are written here, so a view must be
        // constructed before any sprite is drawn.
        super(context);
        holder.addCallback(this);
        vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        Resources res = context.getResources();
        // A separate background bitmap is used only when the height is exactly 854; any other
        // height gets the default one, drawn unscaled at 0,0.
        background = BitmapFactory.decodeResource(res,
                HEIGHT == 854 ? R.drawable.space854 : R.drawable.space);
        musicImage = res.getDrawable(R.drawable.music);

        // 화면 설정
        if (WIDTH == 240)
            screen = R240;
        else if (WIDTH == 320)
            screen = R320;
        else if (WIDTH == 480)
            screen = R480;
        else
            screen = R600;

        // screen에 따른 보정치 설정
        switch (screen) {
        // For R480 at height 800, this gives the ship's fly-in stop at y 550, the level line at
        // 600 and the start prompt at 700. The title instruction scrolls 2 pixels per frame.
        case R600:
            musicX = 250;
            musicY = 5;
            musicSize = 30;
            healthSize = 16;
            scoreX = WIDTH - 80;
            shipY = HEIGHT - 250;
            headingY = MID_HEIGHT - 70;
            messageY = HEIGHT - 200;
            startY = HEIGHT - 100;
            scrollSpeed = 3;
            break;
        case R480:
            musicX = 200;
            musicY = 5;
            musicSize = 30;
            healthSize = 13;
            scoreX = 420;
            shipY = HEIGHT - 250;
            headingY = MID_HEIGHT - 70;
            messageY = HEIGHT - 200;
            startY = HEIGHT - 100;
            scrollSpeed = 2;
            break;
        case R320:
            musicX = 140;
            musicY = 10;
            musicSize = 20;
            healthSize = 10;
            scoreX = 280;
            shipY = HEIGHT - 150;
            headingY = MID_HEIGHT - 40;
            messageY = HEIGHT - 125;
            startY = HEIGHT - 70;
            scrollSpeed = 2;
            break;
        default:
            musicX = 100;
            musicY = 12;
            musicSize = 16;
            healthSize = 8;
            scoreX = 210;
            shipY = HEIGHT - 100;
            headingY = MID_HEIGHT - 30;
            messageY = HEIGHT - 100;
            startY = HEIGHT - 70;
            scrollSpeed = 1;
            break;
        }

        // Sprite images are shared statics, so all ships, aliens, bosses and powers draw from the
        // same Drawable objects.
        Spaceship.shipImage = res.getDrawable(R.drawable.ship);
        Spaceship.bulletImage = res.getDrawable(R.drawable.bullet);
        Spaceship.fireImages[0] = res.getDrawable(R.drawable.fire1);
        Spaceship.fireImages[1] = res.getDrawable(R.drawable.fire2);

        // 우주선 screen에 따른 속성 설정
        switch (screen) {
        // Ship size, step and bullet speed per preset. At R480 the ship is 60 pixels and moves 12
        // per frame, both during fly-in and when it leaves after a win.
        case R600:
            Spaceship.size = 80;
            Spaceship.speed = 14;
            Spaceship.fireSize = 40;
            Spaceship.shieldSize1 = 80;
            Spaceship.shieldSize2 = 100;
            Spaceship.bulletSpeed = 30;
            break;
        case R480:
            Spaceship.size = 60;
            Spaceship.speed = 12;
            Spaceship.fireSize = 30;
            Spaceship.shieldSize1 = 60;
            Spaceship.shieldSize2 = 90;
            Spaceship.bulletSpeed = 25;
            break;
        case R320:
            Spaceship.size = 40;
            Spaceship.speed = 10;
            Spaceship.fireSize = 20;
            Spaceship.shieldSize1 = 40;
            Spaceship.shieldSize2 = 60;
            Spaceship.bulletSpeed = 20;
            break;
        default:
            Spaceship.size = 30;
            Spaceship.speed = 8;
            Spaceship.fireSize = 16;
            Spaceship.shieldSize1 = 30;
            Spaceship.shieldSize2 = 40;
            Spaceship.bulletSpeed = 16;
            break;
        }

        // 외계인 그림
        Alien.images[0] = res.getDrawable(R.drawable.rock1);
        // Alien images fill slots 0 to 9 of Alien.images: two rocks followed by eight alien
        // drawables.
        Alien.images[1] = res.getDrawable(R.drawable.rock2);
        Alien.images[2] = res.getDrawable(R.drawable.alien1);
        Alien.images[3] = res.getDrawable(R.drawable.alien2);
        Alien.images[4] = res.getDrawable(R.drawable.alien3);
        Alien.images[5] = res.getDrawable(R.drawable.alien4);
        Alien.images[6] = res.getDrawable(R.drawable.alien5);
        Alien.images[7] = res.getDrawable(R.drawable.alien6);
        Alien.images[8] = res.getDrawable(R.drawable.alien7);
        Alien.images[9] = res.getDrawable(R.drawable.alien8);

        // 외계인 크기/속도
        switch (screen) {
        case R600:
            Alien.size = 80;
            Alien.speed = 8;
            Alien.bulletWidth = 5;
            break;
        case R480:
            Alien.size = 60;
            Alien.speed = 6;
            Alien.bulletWidth = 4;
            break;
        case R320:
            Alien.size = 40;
            Alien.speed = 4;
            Alien.bulletWidth = 3;
            break;
        default:
            Alien.size = 30;
            Alien.speed = 3;
            Alien.bulletWidth = 2;
            break;
        }

        // 보스 그림
        Boss.images1[0] = res.getDrawable(R.drawable.boss1a);
        Boss.images1[1] = res.getDrawable(R.drawable.boss1b);
        Boss.images2[0] = res.getDrawable(R.drawable.boss2a);
        Boss.images2[1] = res.getDrawable(R.drawable.boss2b);
        // Boss metrics scale with the screen. At 480 by 800 the boss is 240 pixels wide, its
        // bullets are 20 pixels and they fall 10 per frame.
        Boss.size = WIDTH / 2;
        Boss.bulletSize = WIDTH / 24;
        Boss.bulletSpeed = HEIGHT / 80;

        // 파워 아이템 - Power[]
        Power.images[3] = res.getDrawable(R.drawable.plaser);
        // Power images are stored by array slot, not in source order. Slot 6 holds the mine and
        // slots 0 to 5 the other pickups.
        Power.images[5] = res.getDrawable(R.drawable.phealth);
        Power.images[4] = res.getDrawable(R.drawable.pshield);
        Power.images[0] = res.getDrawable(R.drawable.prfire);
        Power.images[1] = res.getDrawable(R.drawable.psfire);
        Power.images[2] = res.getDrawable(R.drawable.ptfire);
        Power.images[6] = res.getDrawable(R.drawable.pmine);

        // 파워 screen에 따른 크기 설정
        switch (screen) {
        case R600:
            Power.size = 60;
            break;
        case R480:
            Power.size = 60;
            break;
        case R320:
            Power.size = 40;
            break;
        default:
            Power.size = 30;
            break;
        }

        // 문자열 설정
        heading = res.getString(R.string.heading);
        title = res.getString(R.string.title);
        win = res.getString(R.string.win);
        over = res.getString(R.string.over);
        pause = res.getString(R.string.pause);
        instruction = res.getString(R.string.instruction);
        start = res.getString(R.string.start);
        restart = res.getString(R.string.restart);
        // The credit parts are joined with five spaces into one long string. It is scrolled as a
        // unit and wraps once its x drops below -2000.
        credits = res.getString(R.string.programming) + "     "
                + res.getString(R.string.artwork) + "     "
                + res.getString(R.string.test) + "     "
                + res.getString(R.string.credits);
        // Both slots hold the same text, so the label next to the music icon is the same for
        // either setting.
        music[0] = res.getString(R.string.music);
        music[1] = res.getString(R.string.music);
        dlevels = res.getStringArray(R.array.dlevels);
        comments = res.getStringArray(R.array.comments);

        // 효과음 설정
        winVoice = MediaPlayer.create(context, R.raw.win);
        // There is one MediaPlayer per effect, held in static fields so the static play helper can
        // reach them. stopSound releases all of them.
        readyVoice = MediaPlayer.create(context, R.raw.ready);
        laserVoice = MediaPlayer.create(context, R.raw.laser);
        rfireVoice = MediaPlayer.create(context, R.raw.rfire);
        sfireVoice = MediaPlayer.create(context, R.raw.sfire);
        tfireVoice = MediaPlayer.create(context, R.raw.tfire);
        healthVoice = MediaPlayer.create(context, R.raw.health);
        shieldVoice = MediaPlayer.create(context, R.raw.shield);
        preparedVoice = MediaPlayer.create(context, R.raw.prepared);
        annoyedVoice = MediaPlayer.create(context, R.raw.annoyed);
        explosion = MediaPlayer.create(context, R.raw.explosion);

        // 별 페인트 설정
        starPaint.setColor(0xffcccccc);

        // 텍스트 페인트 설정
        textPaint.setTextSize(WIDTH / 24);
        // Text sizes scale with width. At 480, score and instruction text is 20, centred text is
        // 22 (480 / 21 truncated), the title is 68, and the win and over text is 60.
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xffffffff);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        ctextPaint.setTextSize(WIDTH / 21);
        ctextPaint.setAntiAlias(true);
        ctextPaint.setColor(0xffffffff);
        ctextPaint.setTextAlign(Paint.Align.CENTER);
        ctextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        titlePaint.setTextSize(WIDTH / 7);
        titlePaint.setAntiAlias(true);
        titlePaint.setColor(0xffffffff);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        winPaint.setTextSize(WIDTH / 8);
        winPaint.setAntiAlias(true);
        winPaint.setTextAlign(Paint.Align.CENTER);
        winPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // A vertical gradient runs from yellow at MID_HEIGHT - 50 to red at MID_HEIGHT + 10, the
        // win text's baseline. CLAMP keeps the end colours outside that band.
        winPaint.setShader(new LinearGradient(0, MID_HEIGHT - 50, 0,
                MID_HEIGHT + 10, 0xffffff00, 0xffff0000, Shader.TileMode.CLAMP));
        overPaint.setTextSize(WIDTH / 8);
        overPaint.setAntiAlias(true);
        overPaint.setTextAlign(Paint.Align.CENTER);
        overPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Same idea for the game-over text, white above fading to blue at MID_HEIGHT + 20; that
        // text is drawn at MID_HEIGHT.
        overPaint.setShader(new LinearGradient(0, MID_HEIGHT - 30, 0,
                MID_HEIGHT + 20, 0xffffffff, 0xff0000ff, Shader.TileMode.CLAMP));

        // 레이저 페인트 설정
        laserPaint.setColor(0xffffffff);
        laserPaint.setStrokeWidth(3.0f);

        // 기타 설정
        game = TITLE;

        // 외계인 초기화
        for (int i = 0; i < aliens.length; i++) {
            // Aliens and powers are allocated once here and only shown and hidden later, so the
            // render thread never allocates them.
            aliens[i] = new Alien();
        }

        // 파워 초기화
        for (int i = 0; i < powers.length; i++) {
            powers[i] = new Power();
        }

        // 별 초기화
        for (int i = 0; i < STAR_MAX; i++) {
            // Example at 480 by 800: size is 2 or 3, and speed is size * 2 plus 0 to 4, so 4 to 10
            // pixels per frame.
            int size = rnd.nextInt(2) + STAR_SIZE;
            starX[i] = rnd.nextInt(WIDTH);
            starY[i] = rnd.nextInt(HEIGHT);
            starSize[i] = size;
            starSpeed[i] = size * 2 + rnd.nextInt(STAR_SPEED);
        }
    }

    // surfaceXxxx...
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Each new surface starts a fresh thread. surfaceDestroyed clears running, and the old
        // thread ends after its current pass of the loop.
        running = true;
        new SpaceThread().start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
    }

    // 타이틀 보여줌
    public void showTitle() {
        // Only the mode and scroll positions are reset. Score, stage and sprites keep their values
        // until startGame.
        game = TITLE;
        insX = WIDTH + 20;
        creditsX = WIDTH + 20;
    }

    // 게임 시작
    public void startGame() {
        // Stage 0 makes the play frame run prepareGame until the ship reaches shipY. Mode ATTACK
        // takes the default branch of the loop's switch.
        game = ATTACK;
        stage = 0;
        score = 0;
        stext = "0";
        boss.shown = false;
        for (int i = 0; i < powers.length; i++) {
            powers[i].shown = false;
        }
        timer = 0;
        timerMax = TIMER_MAX;
        // Alien's shared counters are cleared here, and drawAliens relies on Alien.killed for drop
        // timing.
        Alien.count = 0;
        Alien.killed = 0;
        // The ship is centred and placed at y = HEIGHT, just below the screen. At 480 wide with a
        // 60-pixel ship, x is 210.
        ship.show((WIDTH - Spaceship.size) / 2, HEIGHT);
    }

    // 게임 준비
    private void prepareGame() {
        // Called once per frame while stage is 0. At R480 and height 800 the ship climbs 12 per
        // frame from 800, reaches 548 after 21 frames, and on the 22nd frame the stage becomes 1
        // and the aliens appear.
        if (ship.y <= shipY) {
            stage = 1;
            for (Alien alien : aliens) {
                alien.show();
            }
            play(readyVoice);
        } else {
            ship.y -= Spaceship.speed;
        }
    }

    // 게임 승리
    private void winGame() {
        // Mode WIN makes the next frame draw the win screen. Pending pickups are hidden so they do
        // not stay visible.
        game = WIN;
        for (int i = 0; i < powers.length; i++) {
            powers[i].shown = false;
        }
        for (int i = 0; i < STAR_MAX; i++) {
            // Star speeds are rebuilt from starSize, which undoes the doubling applied each time a
            // boss was summoned.
            starSpeed[i] = starSize[i] * 2 + rnd.nextInt(STAR_SPEED); // 별 속도
        }
    }

    // 게임 오버
    private void endGame() {
        // The explosion sound and a 100 ms vibration mark the loss. Pickups are hidden and star
        // speeds restored as in winGame.
        game = OVER;
        play(explosion);
        vibrator.vibrate(100);
        for (int i = 0; i < powers.length; i++) {
            powers[i].shown = false;
        }
        for (int i = 0; i < STAR_MAX; i++) {
            starSpeed[i] = starSize[i] * 2 + rnd.nextInt(STAR_SPEED); // 별 속도
        }
    }

    /**
     * Keeps stext in step with score, so the loop draws cached text instead of formatting every
     * frame.
     */
    void addScore(int value) {
        score += value;
        stext = Integer.toString(score);
    }

    /**
     * The parameter shadows the static field score. Only its value is stored into hiscore.
     */
    void setHiScore(int score) {
        hiscore = score;
        hstext = "Hi Score: " + hiscore;
    }

    @SuppressWarnings("static-access")
    static void play(MediaPlayer player) {
        // Sounds play only while SpaceWar.music is above 0. A released player must not be started,
        // so play must not follow stopSound.
        if (SpaceWar.music > 0)
            player.start();
    }

    /**
     * All players are released inside one try block. An exception from any release skips the ones
     * after it and is only printed.
     */
    void stopSound() {
        try {
            winVoice.release();
            readyVoice.release();
            laserVoice.release();
            rfireVoice.release();
            sfireVoice.release();
            tfireVoice.release();
            healthVoice.release();
            shieldVoice.release();
            preparedVoice.release();
            annoyedVoice.release();
            explosion.release();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    // 스레드 클래스
    class SpaceThread extends Thread {
        /**
         * One pass per frame: lock the canvas, draw the background, stars and mode-specific
         * content, sleep to pad the frame, then post the canvas in finally.
         */
        @Override
        public void run() {
            while (running) {
                Canvas canvas = null;
                long start = 0;
                long gap = 0;
                try {
                    // The start time is taken before locking, so waiting for the canvas counts
                    // toward the frame's 33 ms budget.
                    start = System.currentTimeMillis(); // 시작 시간 설정
                    // 캔버스를 구해서 락을 건다
                    canvas = holder.lockCanvas(null);
                    // Without a surface (it is being taken away) there is no canvas: skip the frame.
                    if (canvas == null)
                        continue;
                    // 스레드 동기화
                    synchronized (holder) {
                        // The background bitmap covers the previous frame, and everything else is
                        // layered on top. The score text is drawn in every mode.
                        canvas.drawBitmap(background, 0, 0, null);
                        canvas.drawText(stext, scoreX, 25, textPaint);
                        // 별들을 뿌려준다
                        for (int i = 0; i < STAR_MAX; i++) {
                            // Each star is drawn at its current position and then advanced.
                            // Example at height 800: y 798 with speed 5 becomes 803, which is past
                            // the bottom, so the star restarts at y 0 with a new random x.
                            int x = starX[i];
                            int y = starY[i];
                            canvas.drawCircle(x, y, starSize[i], starPaint);
                            y += starSpeed[i];
                            if (y > HEIGHT) {
                                starX[i] = rnd.nextInt(WIDTH);
                                starY[i] = 0;
                            } else {
                                starY[i] = y;
                            }
                        }
                        // game에 따른 분기
                        switch (game) {
                        // TITLE, PAUSE and WIN draw their own screens. ATTACK, and OVER while the
                        // ship is exploding, use the default play frame.
                        case TITLE:
                            drawTitle(canvas);
                            break;
                        case PAUSE:
                            drawPauseGame(canvas);
                            break;
                        case WIN:
                            drawWinGame(canvas);
                            break;
                        case OVER:
                            // While the ship is still exploding, control deliberately falls
                            // through into the default branch, so play continues around the
                            // explosion. Once it ends, the game-over screen takes over.
                            if (!ship.isExploding()) {
                                drawGameOver(canvas);
                                break;
                            }
                        default:
                            drawHealthBar(canvas);
                            ship.draw(canvas);
                            // Stage 0 only flies the ship in. Any other stage runs bullets,
                            // pickups, aliens and the boss.
                            if (stage == 0) { // prepare
                                prepareGame();
                            } else { // attack || complete
                                ship.moveBullet(canvas);
                                drawPowers(canvas);
                                drawAliens(canvas);
                                drawBoss(canvas);
                                // Checked after drawBoss, so a stage set to COMPLETE during this
                                // frame switches to WIN on this same frame.
                                if (stage == COMPLETE) // clear all
                                    winGame();
                                // The countdown and the shot are exclusive within a frame, which
                                // is what makes the interval timerMax + 1 frames.
                                if (timer > 0)
                                    timer--;
                                else if (ship.fire) {
                                    ship.fire();
                                    timer = timerMax;
                                }
                            }
                            break;
                        }
                    }
                    // The sleep pads each frame to DELAY: a 10 ms frame sleeps 23 ms, and a 40 ms
                    // frame sleeps 0 with no catch-up.
                    gap = System.currentTimeMillis() - start;
                    long sleep = (gap > DELAY) ? 0 : DELAY - gap;
                    try {
                        Thread.sleep(sleep);
                    } catch (Exception exp) {
                    }
                } finally {
                    // 드로잉이 끝난 후 언락시킴
                    // unlockCanvasAndPost()에 의해서 캔버스는 서피스 뷰한테 돌아간다
                    if (canvas != null) {
                        // Posting in finally returns the canvas even if drawing throws. When
                        // lockCanvas returned null, continue still runs this block, but there is
                        // nothing to post.
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }

        // 타이틀 그려줘
        private void drawTitle(Canvas canvas) {
            // hstext is empty until the first high score, so this line draws nothing at first.
            canvas.drawText(hstext, 10, 25, textPaint);
            if (SpaceWar.music > 0) {
                musicImage.setBounds(musicX, musicY, musicX + musicSize,
                        musicY + musicSize);
                musicImage.draw(canvas);
                canvas.drawText(music[SpaceWar.music - 1], musicX + musicSize,
                        25, textPaint);
            }
            canvas.drawText(heading, MID_WIDTH, headingY, ctextPaint);
            canvas.drawText(start, MID_WIDTH, startY, ctextPaint);
            // 타이틀 색상 순환
            if (cycleColor >= 0 && cycleColor < 256) {
                // The gradient is rebuilt only while cycleColor is inside 0 to 255, which keeps
                // the Color.rgb arguments in range. At 0 the top is yellow and the bottom red, and
                // at 255 they swap.
                titlePaint.setShader(new LinearGradient(0, MID_HEIGHT - 70, 0,
                        MID_HEIGHT + 30, Color.rgb(255, 255 - cycleColor, 0),
                        Color.rgb(255, cycleColor, 0), Shader.TileMode.CLAMP));
            }
            canvas.drawText(title, MID_WIDTH, MID_HEIGHT + 10, titlePaint);
            // dlevel indexes the level-name array from resources and must stay inside its bounds.
            canvas.drawText(dlevels[dlevel].toUpperCase(), MID_WIDTH,
                    messageY, ctextPaint);
            cycleColor += cycleDir; // 바꿀 색 다름
            // The direction flips on reaching -46 or 301, so the gradient holds still for about 46
            // frames at each end before changing again.
            if (cycleColor < -45 || cycleColor > 300)
                cycleDir = -cycleDir;
            canvas.drawText(instruction, insX, HEIGHT - 20, textPaint);
            insX -= scrollSpeed;
            // The instruction wraps to the right edge after passing -800, regardless of the actual
            // text width.
            if (insX < -800)
                insX = WIDTH;
        }

        // 일시정지
        private void drawPauseGame(Canvas canvas) {
            // A still frame: sprites are drawn but never moved, and the fire timer is not touched,
            // so play resumes exactly where it stopped.
            drawHealthBar(canvas);
            ship.draw(canvas);
            for (Alien alien : aliens) {
                alien.draw(canvas);
            }
            for (int i = 0; i < powers.length; i++) {
                if (powers[i].shown)
                    powers[i].draw(canvas);
            }
            if (boss.shown)
                boss.draw(canvas);
            canvas.drawText(pause, MID_WIDTH, MID_HEIGHT, ctextPaint);
        }

        // 승리 화면
        private void drawWinGame(Canvas canvas) {
            // The boss, if still shown, keeps drawing and moving behind the win screen.
            if (boss.shown) {
                boss.draw(canvas);
                boss.move();
            }
            // The high score is checked every win frame but changes only once, because after that
            // score no longer exceeds hiscore.
            if (score > hiscore) {
                setHiScore(score);
            }
            canvas.drawText(hstext, 10, 25, textPaint);
            if (SpaceWar.music > 0) {
                musicImage.setBounds(musicX, musicY, musicX + musicSize,
                        musicY + musicSize);
                musicImage.draw(canvas);
                canvas.drawText(music[SpaceWar.music - 1], musicX + musicSize,
                        25, textPaint);
            }
            // The ship climbs off the top at its normal step. The win text, restart prompt and
            // credits appear only once its y has passed -Spaceship.size.
            if (ship.y > -Spaceship.size) {
                ship.y -= Spaceship.speed;
                ship.draw(canvas);
            } else {
                canvas.drawText(win, MID_WIDTH, MID_HEIGHT + 10, winPaint);
                canvas.drawText(restart, MID_WIDTH, startY, ctextPaint);
                // 크레딧 스크롤
                canvas.drawText(credits, creditsX, HEIGHT - 20, textPaint);
                creditsX -= scrollSpeed;
                if (creditsX < -2000)
                    creditsX = WIDTH;
            }
            // Alien bullets keep moving, and an alien is drawn and moved only while its y is below
            // -Alien.size, so leftover aliens leave at their own pace.
            for (Alien alien : aliens) { // 화면에 남은 에너미만 그려준다
                alien.moveBullet(canvas);
                if (alien.y > -Alien.size) {
                    alien.draw(canvas);
                    alien.move();
                }
            }
        }

        // 게임 오버
        private void drawGameOver(Canvas canvas) {
            // Only aliens still alive keep moving. A living boss keeps moving and firing behind
            // the game-over text.
            if (score > hiscore) {
                setHiScore(score);
            }
            canvas.drawText(hstext, 10, 25, textPaint);
            if (SpaceWar.music > 0) {
                musicImage.setBounds(musicX, musicY, musicX + musicSize,
                        musicY + musicSize);
                musicImage.draw(canvas);
                canvas.drawText(music[SpaceWar.music - 1], musicX + musicSize,
                        25, textPaint);
            }
            for (Alien alien : aliens) { // 살아있는 에너미만 그려준다
                alien.moveBullet(canvas);
                if (alien.alive) {
                    alien.draw(canvas);
                    alien.move();
                }
            }
            if (boss.shown && boss.alive) {
                boss.moveBullets(canvas);
                boss.draw(canvas);
                boss.move();
            }
            canvas.drawText(over, MID_WIDTH, MID_HEIGHT, overPaint);
            // 스코어에 따라서 코멘트 변경
            int index = (score > 10000) ? 4 : score / 2500;
            // The comment is chosen by score band: 6000 gives 6000 / 2500 = 2, 10000 gives 4, and
            // anything above 10000 is capped at 4. The comments array needs at least five entries.
            canvas.drawText(comments[index], MID_WIDTH, messageY, ctextPaint);
            canvas.drawText(restart, MID_WIDTH, startY, ctextPaint);
            // 크레딧 스크롤
            canvas.drawText(credits, creditsX, HEIGHT - 20, textPaint);
            creditsX -= scrollSpeed;
            if (creditsX < -2000)
                creditsX = WIDTH;
        }

        // 헬스바
        private void drawHealthBar(Canvas canvas) {
            // One segment is drawn per health point, so health gained from pickups lengthens the
            // bar.
            for (int i = 0; i < ship.health; i++) {
                // At R480, healthSize is 13: segment 0 spans x 10 to 22 and segment 1 spans 23 to
                // 35, both from y 10 to 30.
                int start = i * healthSize + 10;
                int yellow = i * 16;
                // The colour runs from red at segment 0 to 240 green at segment 15. From segment
                // 16 on, the colour is not changed, so those segments repeat the last one set.
                if (yellow < 255)
                    paint.setColor(Color.rgb(255, yellow, 0));
                canvas.drawRect(start, 10, start + healthSize - 1, 30, paint);
            }
        }

        // 파워아이템 뿌려줌
        private void drawPowers(Canvas canvas) {
            // A pickup that touches the ship is consumed and applied. Any other pickup is drawn
            // and moved.
            for (int i = 0; i < powers.length; i++) {
                Power power = powers[i];
                if (power.shown) {
                    if (ship.collidePower(power)) {
                        power.shown = false;
                        vibrator.vibrate(50); // 충돌체크 - 파워아이템
                        switch (power.type) {
                        case Power.RFIRE:
                            play(rfireVoice);
                            // Rapid fire halves timerMax. Because drawAliens compares timerMax
                            // with TIMER_MAX, this also switches later drops from rapid fire to
                            // random types.
                            timerMax = 5;
                            break;
                        case Power.SFIRE:
                            play(sfireVoice);
                            ship.firePower = Power.SFIRE;
                            break;
                        case Power.TFIRE:
                            play(tfireVoice);
                            ship.firePower = Power.TFIRE;
                            break;
                        case Power.LASER:
                            play(laserVoice);
                            // The laser lasts five frames, and each frame it hits at most one
                            // alien plus the boss.
                            ship.laser = 5;
                            break;
                        case Power.SHIELD:
                            play(shieldVoice);
                            ship.shield++;
                            break;
                        case Power.HEALTH:
                            play(healthVoice);
                            ship.health += 2;
                            break;
                        case Power.MINE:
                            // A mine costs 2 damage. When it kills the ship, the method returns at
                            // once, so the laser step is skipped for this frame.
                            ship.damage(2); // 피해 2
                            vibrator.vibrate(100);
                            if (!ship.alive) {
                                endGame();
                                return;
                            }
                            break;
                        }
                    } else {
                        power.draw(canvas);
                        power.move(); // 파워 아이템 이동
                    }
                }
            }
            if (ship.laser > 0) {
                int sx = ship.x + Spaceship.midSize; // 발사 X좌표
                int sy = ship.y + Spaceship.midSize; // 발사 Y좌표
                ship.laser--;
                // Aliens are walked in order. Each one that is not a live target below the top
                // edge gets a decoy line to the left or right edge at a random height. The first
                // valid target is hit, explodes and scores, and the walk stops there.
                for (Alien alien : aliens) {
                    // 외계인 방향으로 레이저를 발사한다
                    if (alien.alive && alien.y > 0) {
                        canvas.drawLine(sx, sy, alien.x + Alien.midSize,
                                alien.y + Alien.midSize, laserPaint);
                        alien.explode();
                        // 점수 추가
                        addScore(alien.getScore(ship.y));
                        break;
                    } else {
                        // 다른 방향으로 레이저를 쏜다
                        if (rnd.nextBoolean()) {
                            canvas.drawLine(sx, sy, 0, rnd.nextInt(HEIGHT),
                                    laserPaint);
                        } else {
                            canvas.drawLine(sx, sy, WIDTH - 1,
                                    rnd.nextInt(HEIGHT), laserPaint);
                        }
                    }
                }
                // 보스를 레이저로 공격
                if (boss.shown && boss.alive && boss.y > -Boss.size
                        && boss.y < HEIGHT) {
                    // The boss is hit on every laser frame while it is alive and overlaps the
                    // screen vertically. The beam lands at a random x across its middle half.
                    canvas.drawLine(sx, sy, boss.x + Boss.size / 4
                            + rnd.nextInt(Boss.midSize), boss.y + Boss.midSize,
                            laserPaint);
                    boss.explode();
                    addScore(boss.getScore());
                }
            }
        }

        // 외계인 그려줌
        private void drawAliens(Canvas canvas) {
            // Every alien is drawn and its bullets advanced, but only living ones move, fire and
            // collide.
            for (Alien alien : aliens) {
                alien.draw(canvas);
                alien.moveBullet(canvas); // 외계인 총알 그려준다
                if (alien.alive) {
                    // 외계인 이동
                    alien.move();
                    // 외계인이 우주선보다 위에 있으면 발사
                    if (alien.y < ship.y) {
                        // An alien fires toward the ship's x only while it is above the ship.
                        alien.fireBullet(ship.x);
                    }
                    // 플레이어 총알 충돌 체크
                    for (Bullet bullet : ship.bullets) {
                        // A bullet that hits is hidden right away, so it cannot hit a second alien
                        // in the same pass.
                        if (bullet.shown && alien.collideBullet(bullet)) { // 충돌체크 - 외계인, 총알
                            bullet.shown = false;
                            alien.explode();
                            // 점수 추가
                            addScore(alien.getScore(ship.y));
                            // 레어 아이템 보여줌
                            if (alien.x > 0
                                    && alien.x < WIDTH - Alien.size) {
                                // 파워아이템 쇼
                                if (!powers[0].shown) {
                                    // Drops are offered only when the dead alien lies strictly
                                    // inside 0 to WIDTH - Alien.size. A free mine slot has a 1 in
                                    // 10 chance per kill to drop a mine at a random x just above
                                    // the top.
                                    if (rnd.nextInt(10) == 0) {
                                        powers[0].show(Power.MINE, rnd.nextInt(WIDTH
                                                - Power.size), -Power.size, 5);
                                    }
                                }
                                if (!powers[1].shown) {
                                    // The drop comes when Alien.killed ends in 1, for example 1,
                                    // 11 or 21. At base fire rate it is rapid fire; after that it
                                    // is a random type from 1 to 5, or from 1 to 4 when health is
                                    // above 20.
                                    if (Alien.killed % 10 == 1) {
                                        if (timerMax == TIMER_MAX) {
                                            powers[1].show(Power.RFIRE, alien.x, alien.y, 2);
                                        } else {
                                            powers[1].show(rnd.nextInt((ship.health > 20) ? 4 : 5) + 1, alien.x, alien.y, 3);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // 플레이어와 충돌했니
                    if (ship.collideAlien(alien)) {
                        // 진동 체크 - 플레이어, 에너미
                        vibrator.vibrate(100);
                        // 우주선 체력 체크
                        if (!ship.alive) {
                            // endGame followed by return leaves the remaining aliens undrawn for
                            // this frame.
                            endGame();
                            return;
                        }
                    }
                }
            }
        }

        // 보스 전투
        private void drawBoss(Canvas canvas) {
            // A shown boss is drawn and its bullets advanced even after it dies; only a living
            // boss moves, fires and collides.
            if (boss.shown) {
                boss.draw(canvas); // 보스 정보 그림
                boss.moveBullets(canvas); // 보스 총알 그려주고 처리
                // 보스가 아직 살아있음
                if (boss.alive) {
                    // 보스 이동
                    boss.move();
                    // 총알 발사
                    boss.fireBullet(ship.x);
                    // 플레이어 총알 처리 - 보스
                    for (Bullet bullet : ship.bullets) {
                        // Each bullet that hits is hidden, and each hit calls boss.explode and
                        // adds the boss score.
                        if (bullet.shown && boss.collideBullet(bullet)) {
                            bullet.shown = false;
                            boss.explode();
                            // 점수업
                            addScore(boss.getScore());
                        }
                    }
                    // 플레이어랑 충돌
                    if (ship.collideBoss(boss)) {
                        // 진동 - 보스 vs 플레이어
                        vibrator.vibrate(100);
                        // 체력 체크
                        if (!ship.alive) {
                            endGame();
                            return;
                        }
                    }
                }
            } else {
                // A boss is summoned only when none is shown and the stage equals BOSS1 or BOSS2.
                // Star speeds double with each summon until winGame or endGame rebuilds them.
                if (stage == BOSS1) {
                    boss.show(Boss.BOSS1);
                    play(preparedVoice);
                    for (int i = 0; i < STAR_MAX; i++) {
                        starSpeed[i] = starSpeed[i] * 2; // 별 빨라짐
                    }
                } else if (stage == BOSS2) {
                    boss.show(Boss.BOSS2);
                    play(annoyedVoice); // 2차 보스 소환
                    for (int i = 0; i < STAR_MAX; i++) {
                        starSpeed[i] = starSpeed[i] * 2; // 백그라운드 더빠져라
                    }
                }
            }
        }
    }
}
