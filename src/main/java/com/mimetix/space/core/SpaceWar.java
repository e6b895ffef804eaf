/*
 * Runs a vertical-scrolling shooter on a fixed 648 by 1152 world that a StretchViewport stretches
 * to the window. Each frame, render calls updateScene, which branches on gameMode and then on
 * stage, and then calls drawScene, which draws the result. The gameMode steps are LOGO, TITLE,
 * PLAY, then OVER or WIN, then back to TITLE. Within PLAY the stage runs READY, LEVEL1, BOSS1,
 * HYPERSPACE, LEVEL2, BOSS2, FLYOFF. The ship, aliens, boss and power-ups get the shared atlas and
 * world size through static fields set in create. Score, mode, stage, difficulty and frame timing
 * are static, and Preferences keeps the hi score, difficulty and song choice.
 */
package com.mimetix.space.core;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.Locale;

public class SpaceWar extends ApplicationAdapter {
    /**
     * World units, not pixels. The camera is centred on HALF_WIDTH and HALF_HEIGHT, so every
     * coordinate below uses this fixed space whatever the window size.
     */
    private static float WIDTH = 648, HEIGHT = 1152;
    private static int STAR_MAX = 30, ALIEN_MAX = 7;
    private static float HALF_WIDTH = WIDTH * 0.5f;
    private static float HALF_HEIGHT = HEIGHT * 0.5f;

    enum GameMode {LOGO, TITLE, PLAY, OVER, WIN}
    enum GameStage {READY, LEVEL1, BOSS1, HYPERSPACE, LEVEL2, BOSS2, FLYOFF}

    /**
     * score restarts at zero in setupScene. hiscore is loaded from and saved to the "hiscore"
     * preference.
     */
    private static int score = 0;
    private static int hiscore = 0;
    /**
     * song picks the track for the easy and hard starts (0 or 1). dlevel is 0 for easy and 1 for
     * hard, and addScore adds it to every award.
     */
    static int song = 0;
    static int dlevel = 0;

    /**
     * deltaTime is refreshed every frame in updateScene. factor scales per-frame motion to 60 fps:
     * it is 1 at 60 fps and 2 at 30 fps, so stars cover the same distance per second.
     */
    static float deltaTime = 1 / 60f;
    static float factor = deltaTime * 60;
    static GameMode gameMode = GameMode.LOGO;
    static GameStage stage = GameStage.READY;
    public static boolean DEBUG = false;

    private SpriteBatch batch;
    private TextureAtlas atlas;
    private Texture background;
    private TextureRegion logo, title, overText, winText;
    private TextureRegion musicNote;
    private BitmapFont textFont;
    private ShapeRenderer shapeRenderer;
    private ParticleEffect explodeEffect, shieldEffect, destroyEffect;
    private ParticleEffectPool effectPool;
    /**
     * Pooled explosion effects that are still playing. explode adds to this list, and drawScene
     * frees and removes each effect once it completes.
     */
    private Array<ParticleEffectPool.PooledEffect> effects = new Array<>();
    private OrthographicCamera camera;
    private Viewport viewport;
    private Spaceship ship;
    private Boss boss;

    private Alien[] aliens;

    private Star[] stars;
    private GlyphLayout layout = new GlyphLayout();
    private Vector3 touchPosition = new Vector3();
    private boolean paused;
    /**
     * Vertical draw position of the background image. It scrolls from 0 down to -448 during LEVEL1
     * and hyperspace, and back up to 0 during the boss stages.
     */
    private float backgroundOffset = 0;
    private Preferences pref;
    /**
     * Fade counters in 0 to 255 steps. The batch alpha drawn is 1 - value / 255, so falling
     * counters fade the title or end screen in.
     */
    private float logoAlpha, titleAlpha, overAlpha = 0;
    private int logoWidth, logoHeight, titleWidth, titleHeight, musicWidth, musicHeight;

    private Music music1, music2;
    private Sound readySound, preparedSound, battleSound;
    private Sound rfireSound, tfireSound, sfireSound;
    private Sound healthSound, shieldSound, annoyedSound;
    private Sound winSound, collideSound, explosionSound;

    private String[] comments = new String[5];
    private String headingText, startText, restartText;
    private String instructionText, creditsText;
    /**
     * X positions of the scrolling instruction and credits lines, both restarted at WIDTH by
     * setupScene.
     */
    private float instructionX, creditsX;
    private String easyText, hardText, commentText;
    private GlyphLayout headingLayout, startLayout, restartLayout;
    private GlyphLayout easyLayout, hardLayout, commentsLayout;
    private Power power, mine;
    private AdsController adsController;

    /**
     * Only the arrays and scroll positions are prepared here. Every asset and game object is built
     * in create, once the libGDX context exists.
     */
    public SpaceWar(AdsController adsController) {
        instructionX = creditsX = WIDTH;
        aliens = new Alien[ALIEN_MAX];
        stars = new Star[STAR_MAX];
        this.adsController = adsController;
    }

    @Override
    public void create() {
        batch = new SpriteBatch();
        atlas = new TextureAtlas(Gdx.files.internal("SpaceWar.txt"));
        pref = Gdx.app.getPreferences("spacewar");
        camera = new OrthographicCamera();
        camera.position.set(HALF_WIDTH, HALF_HEIGHT, 0);
        viewport = new StretchViewport(WIDTH, HEIGHT, camera);

        // Draws the stars and the health bar
        shapeRenderer = new ShapeRenderer();

        // Load i18n Text
        I18NBundle i18n = I18NBundle.createBundle(Gdx.files.internal("i18n/settings"));
        // Strings come from the i18n/settings bundle for the default locale. The five comments are
        // ranked by final score in gameOver and winGame.
        headingText = i18n.get("heading");
        startText = i18n.get("start");
        restartText = i18n.get("restart");
        easyText = i18n.get("easy");
        hardText = i18n.get("hard");
        instructionText = i18n.get("instruction");
        creditsText = i18n.get("credits");

        comments[0] = i18n.get("tryagain");
        comments[1] = i18n.get("notbad");
        comments[2] = i18n.get("welldone");
        comments[3] = i18n.get("excellent");
        comments[4] = i18n.get("awesome");

        // Chinese Characters
        Locale locale = Locale.getDefault();
        String zhAbbr = "";
        // Chinese locales get their own bitmap font and an atlas suffix: a country containing "cn"
        // uses "-cn", and any other Chinese locale uses "-tw". For example, the title region
        // becomes "title-cn" and the other languages keep "title".
        if (locale.getLanguage().toLowerCase().equals("zh")) {
            if (locale.getCountry().toLowerCase().contains("cn")) {
                textFont = new BitmapFont(Gdx.files.internal("sc.fnt"));
                zhAbbr = "-cn";
            } else {
                textFont = new BitmapFont(Gdx.files.internal("tc.fnt"));
                zhAbbr = "-tw";
            }
        } else {
            textFont = new BitmapFont(Gdx.files.internal("bitwise.fnt"));
        }

        // Background Music and Sound FX
        music2 = Gdx.audio.newMusic(Gdx.files.internal("sound/photonix2.mp3"));
        // music2 is the LEVEL2 track. music1 is created per game in showTitle, so it stays null
        // until the first start.
        music2.setLooping(true);
        readySound = Gdx.audio.newSound(Gdx.files.internal("sound/ready.wav"));
        annoyedSound = Gdx.audio.newSound(Gdx.files.internal("sound/annoyed.wav"));
        preparedSound = Gdx.audio.newSound(Gdx.files.internal("sound/prepared.wav"));
        battleSound = Gdx.audio.newSound(Gdx.files.internal("sound/battle.wav"));
        rfireSound = Gdx.audio.newSound(Gdx.files.internal("sound/rfire.wav"));
        tfireSound = Gdx.audio.newSound(Gdx.files.internal("sound/tfire.wav"));
        sfireSound = Gdx.audio.newSound(Gdx.files.internal("sound/sfire.wav"));
        healthSound = Gdx.audio.newSound(Gdx.files.internal("sound/health.wav"));
        shieldSound = Gdx.audio.newSound(Gdx.files.internal("sound/shield.wav"));
        winSound = Gdx.audio.newSound(Gdx.files.internal("sound/win.wav"));
        collideSound = Gdx.audio.newSound(Gdx.files.internal("sound/collide.wav"));
        explosionSound = Gdx.audio.newSound(Gdx.files.internal("sound/explosion.wav"));

        // Textures
        background = new Texture("space.jpg");
        // The drawn sizes below use integer arithmetic, so fractions truncate. For example, a note
        // region 100 wide draws 100 * 2 / 3 = 66 units wide.
        background.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        logo = atlas.findRegion("logo");
        title = atlas.findRegion("title" + zhAbbr);
        overText = atlas.findRegion("over" + zhAbbr);
        winText = atlas.findRegion("win" + zhAbbr);
        musicNote = atlas.findRegion("music");
        logoWidth = logo.getRegionWidth() * 3 / 4;
        logoHeight = logo.getRegionHeight() * 3 / 4;
        titleWidth = title.getRegionWidth() * 7 / 8;
        titleHeight = title.getRegionHeight() * 7 / 8;
        musicWidth = musicNote.getRegionWidth() * 2 / 3;
        musicHeight = musicNote.getRegionHeight() * 2 / 3;

        // These layouts are measured once so the fixed strings can be centred by width in
        // drawScene. commentsLayout is refilled whenever the game ends.
        headingLayout = new GlyphLayout();
        headingLayout.setText(textFont, headingText);
        startLayout = new GlyphLayout();
        startLayout.setText(textFont, startText);
        restartLayout = new GlyphLayout();
        restartLayout.setText(textFont, restartText);
        easyLayout = new GlyphLayout();
        easyLayout.setText(textFont, easyText);
        hardLayout = new GlyphLayout();
        hardLayout.setText(textFont, hardText);
        commentsLayout = new GlyphLayout();

        // Star radius is 2 to 4 and doubles as its base speed, so larger stars fall faster and
        // read as nearer.
        for (int i = 0; i < STAR_MAX; i++) {
            stars[i] = new Star(MathUtils.random(0, WIDTH), MathUtils.random(0, HEIGHT),
                    MathUtils.random(2f, 4f));
        }

        // These are static fields shared by every Spaceship, Alien, Boss and Power instance. They
        // are assigned just before each class's first instance is built.
        Spaceship.atlas = atlas;
        Spaceship.WIDTH = WIDTH;
        Spaceship.HEIGHT = HEIGHT;
        ship = new Spaceship();
        // The ship starts just below the bottom edge so readyGamePlay can fly it in.
        ship.moveTo(HALF_WIDTH - 40, -ship.size);

        Alien.atlas = atlas;
        Alien.game = this;
        Alien.WIDTH = WIDTH;
        Alien.HEIGHT = HEIGHT;
        for (int i = 0; i < ALIEN_MAX; i++) {
            aliens[i] = new Alien(0);
        }

        Boss.atlas = atlas;
        Boss.WIDTH = WIDTH;
        Boss.HEIGHT = HEIGHT;
        boss = new Boss();

        Power.atlas = atlas;
        Power.WIDTH = WIDTH;
        power = new Power(Power.Type.HEALTH);
        mine = new Power(Power.Type.MINE);

        explodeEffect = new ParticleEffect();
        explodeEffect.load(Gdx.files.internal("explode.txt"), Gdx.files.internal(""));
        shieldEffect = new ParticleEffect();
        shieldEffect.load(Gdx.files.internal("shield.txt"), Gdx.files.internal(""));
        destroyEffect = new ParticleEffect();
        destroyEffect.load(Gdx.files.internal("destroy.txt"), Gdx.files.internal(""));
        // The pool keeps up to 20 freed copies of the destroy effect for reuse, so the many small
        // alien explosions do not allocate new effects each time.
        effectPool = new ParticleEffectPool(destroyEffect, 10, 20);
        effects = new Array<>();

        hiscore = pref.getInteger("hiscore", 0);
        dlevel = pref.getInteger("level", 0);
        song = pref.getInteger("song", 0);
        paused = false;
        // setupScene needs the ship, aliens, boss and power objects above, so it must come after
        // them. It sets TITLE, which the next line overrides so the first launch shows the logo.
        // It also leaves logoAlpha at -255.
        setupScene();
        gameMode = GameMode.LOGO;
    }

    /**
     * Puts every star back to its base speed, undoing the multipliers applied at boss and
     * hyperspace transitions.
     */
    private void resetStars() {
        for (Star star : stars) {
            star.speed = star.size;
        }
    }

    @Override
    public void dispose() {
        batch.dispose();
        textFont.dispose();
        shapeRenderer.dispose();
        background.dispose();
        atlas.dispose();
        explodeEffect.dispose();
        shieldEffect.dispose();
        destroyEffect.dispose();
        // music1 exists only after a game has been started from the title, so it may still be null
        // here.
        if (music1 != null) {
            music1.dispose();
        }
        music2.dispose();
        readySound.dispose();
        preparedSound.dispose();
        annoyedSound.dispose();
        battleSound.dispose();
        rfireSound.dispose();
        tfireSound.dispose();
        sfireSound.dispose();
        healthSound.dispose();
        shieldSound.dispose();
        winSound.dispose();
        collideSound.dispose();
        explosionSound.dispose();
    }

    @Override
    public void render() {
        // While paused, both the state update and the drawing are skipped, so the game freezes
        // exactly where it was.
        if (!paused) {
            Gdx.gl.glClearColor(0, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            updateScene();
            drawScene();
        }
    }

    /**
     * Every award gains the difficulty bonus. For example, on hard (dlevel 1) an alien with type 1
     * gives 1 + 1 + 1 = 3 points. The hi score follows the score live, and it is written to
     * Preferences only when the game ends.
     */
    private void addScore(int num) {
        score += num + dlevel;
        if (score > hiscore) {
            hiscore = score;
        }
    }

    /**
     * Returns true when this hit leaves the ship with no health, and the callers then end the
     * game. On a survivable hit, the collide sound is stopped first so rapid hits restart it
     * rather than layering copies.
     */
    private boolean damageShip() {
        ship.hit();
        if (ship.health > 0) {
            Gdx.input.vibrate(100);
            collideSound.stop();
            collideSound.play();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns to TITLE and skips the logo. Alphas are reset so the title and the next end screen fade
     * in from clear.
     */
    private void setupScene() {
        score = 0;
        gameMode = GameMode.TITLE;
        stage = GameStage.READY;
        ship.setup();
        power.hide();
        mine.hide();
        boss.hide();
        for (Alien alien : aliens) {
            alien.setup(0);
        }
        logoAlpha = -255;
        titleAlpha = overAlpha = 255;
        backgroundOffset = 0;
        creditsX = instructionX = WIDTH;
    }

    private void updateScene() {
        // Stars move on every screen, so they are updated before the mode switch.
        deltaTime = Gdx.graphics.getDeltaTime();
        factor = deltaTime * 60;
        for (Star star : stars) {
            star.move();
        }

        switch (gameMode) {
            case LOGO:
                showLogo();
                break;
            case TITLE:
                showTitle();
                break;
            case PLAY:
                switch (stage) {
                    case READY:
                        readyGamePlay();
                        break;
                    case HYPERSPACE:
                        showHyperspace();
                        break;
                    case FLYOFF:
                        endGamePlay();
                        break;
                    default:
                        showGamePlay();
                        break;
                }
                break;
            // WIN has no break. After fading out a still-shown boss, it falls into OVER, so the
            // win screen also runs showGameOver for the drifting sprites and the tap to restart.
            // Each frame of the boss fade lowers its alpha by 5 and awards 5 + dlevel points.
            case WIN:
                if (boss.isShown()) {
                    if (boss.alpha >= 0) {
                        boss.alpha -= 5;
                        addScore(5);
                        boss.setAlpha(boss.alpha);
                    } else {
                        boss.hide();
                    }
                }
            case OVER:
                showGameOver();
            default:
                break;
        }
    }

    /**
     * Alpha changes per frame, not per second. From -255 in steps of 5 the logo needs 102 frames
     * before the title: it shows in full, then fades out. The batch tint is applied only once alpha
     * is positive, as 1 - alpha / 255.
     */
    private void showLogo() {
        if (logoAlpha >= 255) {
            gameMode = GameMode.TITLE;
        } else {
            logoAlpha += 5;
        }
    }

    private void showTitle() {
        // Input is ignored until the title has fully faded in, which takes 51 frames from 255 in
        // steps of 5.
        if (titleAlpha <= 0) {
            if (Gdx.input.justTouched() || Gdx.input.isKeyJustPressed(Keys.SPACE)
                    || Gdx.input.isKeyPressed(Keys.CENTER)) {
                // unproject turns the screen point into world units with y pointing up, so the
                // zone tests below use world coordinates.
                touchPosition.set(Gdx.input.getX(), Gdx.input.getY(), 0);
                camera.unproject(touchPosition);

                // Any previous game's track is released on every accepted tap, including taps that
                // then stay on the title.
                if (music1 != null) {
                    music1.dispose();
                    music1 = null;
                }

                // The lower half of the screen starts a game: the right half picks hard, the left
                // half picks easy, and the choice is saved. The top-right 40 by 80 corner starts
                // hard with a separate track at half volume, and that choice is not saved. The top
                // centre third toggles and saves the song and stays on the title. Any other tap is
                // ignored.
                if (touchPosition.y < HALF_HEIGHT) {
                    dlevel = (touchPosition.x > HALF_WIDTH) ? 1 : 0;
                    pref.putInteger("level", dlevel);
                    pref.flush();
                    music1 = Gdx.audio.newMusic(Gdx.files.internal((song == 0) ? "sound/photonix.mp3" : "sound/spacewar.mp3"));
                    music1.setVolume(1);
                } else if (touchPosition.x > WIDTH - 40 && touchPosition.y > HEIGHT - 80) {
                    dlevel = 1;
                    music1 = Gdx.audio.newMusic(Gdx.files.internal("sound/lion.mp3"));
                    music1.setVolume(0.5f);
                } else if (touchPosition.x > WIDTH / 3 && touchPosition.x < WIDTH * 2 / 3 && touchPosition.y > HEIGHT - 150) {
                    song = (song == 0) ? 1 : 0;
                    pref.putInteger("song", song);
                    pref.flush();
                    return;
                } else {
                    return;
                }
                music1.setLooping(true);
                gameMode = GameMode.PLAY;
                stage = GameStage.READY;
                readySound.play();
                // The ship is put back below the screen, and readyGamePlay then lifts it into
                // view.
                ship.moveTo(HALF_WIDTH - 40, -ship.size);
            }
        } else {
            titleAlpha -= 5;
            if (titleAlpha < 0) {
                titleAlpha = 0;
            }
        }
    }

    private void readyGamePlay() {
        // The ship climbs 4 units per frame until it reaches one fifth of the height (230.4). Only
        // then do the music and LEVEL1 start.
        if (ship.getY() < HEIGHT / 5) {
            ship.setY(ship.getY() + 4);
        } else {
            music1.play();
            stage = GameStage.LEVEL1;
        }
    }

    private void showGamePlay() {
        if (Gdx.input.isTouched()) {
            touchPosition.set(Gdx.input.getX(), Gdx.input.getY(), 0);
            camera.unproject(touchPosition);
            // The target centres the ship on the finger horizontally and places it one ship size
            // above the touch, so the finger does not hide it. The height is then clamped to the
            // range 50 to HEIGHT - 100.
            float x = touchPosition.x - ship.center;
            float y = touchPosition.y + ship.size;

            if (y < 50) {
                y = 50;
            } else if (y > HEIGHT - 100) {
                y = HEIGHT - 100;
            }

            // The ship follows only when the target is within 100 units on both axes. A touch far
            // from the ship does not teleport it but still fires.
            if (Math.abs(x - ship.getX()) < 100 && Math.abs(y - ship.getY()) < 100) {
                ship.moveTo(x, y);
            }

            ship.fire();
        } else if (Gdx.input.isKeyPressed(Keys.LEFT)) {
            ship.move(-5, 0);
        } else if (Gdx.input.isKeyPressed(Keys.RIGHT)) {
            ship.move(5, 0);
        } else if (Gdx.input.isKeyPressed(Keys.UP)) {
            ship.move(0, 5);
        } else if (Gdx.input.isKeyPressed(Keys.DOWN)) {
            ship.move(0, -5);
        }

        ship.moveBullets();

        if (ship.shield > 0) {
            shieldEffect.setPosition(ship.getX() + ship.center, ship.getY() + ship.center);
        }

        for (Bullet bullet : ship.bullets) {
            if (bullet.isShown()) {
                for (Alien alien : aliens) {
                    // Aliens count as hittable only once they are below HEIGHT minus their height.
                    // The drop roll in showPower uses the alien's position before alien.hit is
                    // called.
                    if (alien.getY() < HEIGHT - alien.getHeight() && alien.collide(bullet)) {
                        explode(alien.getX() + alien.center, alien.getY() + alien.center);
                        showPower(alien.getX() + (alien.getWidth() - power.getWidth()) * 0.5f, alien.getY());
                        alien.hit();
                        bullet.hide();
                        addScore(alien.type + 1);
                    }
                }

                if (boss.isShown() && boss.collide(bullet)) {
                    explode(bullet.getX() + bullet.getWidth() / 2, bullet.getY() + bullet.getHeight());
                    boss.hit();
                    bullet.hide();
                    addScore(5);
                    // A killed boss ends the stage: BOSS1 leads to hyperspace and BOSS2 to the
                    // fly-off. The break stops the remaining ship bullets from being checked this
                    // frame.
                    if (boss.health <= 0) {
                        if (stage == GameStage.BOSS1) {
                            enterHyperspace();
                            break;
                        } else if (stage == GameStage.BOSS2) {
                            flyOff();
                            break;
                        }
                    }
                }

                // Power-ups and mines absorb ship bullets without being affected.
                if ((power.isShown() && power.collide(bullet)) || (mine.isShown() && mine.collide(bullet))) {
                    bullet.hide();
                }
            }
        }

        // Each alien has one of three outcomes per frame: it rams the ship, its bullet hits the
        // ship, or it moves and fires. An alien that collides therefore does not move that frame.
        // The break on a fatal hit skips the remaining aliens.
        for (Alien alien : aliens) {
            if (ship.collide(alien)) {
                explode(ship.getX() + ship.center, ship.getY() + ship.center);
                explode(alien.getX() + alien.center, alien.getY() + alien.center);
                alien.hit();
                if (damageShip()) {
                    gameOver();
                    break;
                }
            } else if (alien.bullet.isShown() && ship.collide(alien.bullet)) {
                explode(ship.getX() + ship.center, ship.getY() + ship.center);
                alien.bullet.hide();
                if (damageShip()) {
                    gameOver();
                    break;
                }
            } else {
                alien.move(ship);
                alien.fire(ship);
                alien.moveBullet(1);
            }
        }

        if (power.isShown()) {
            power.move(1);

            if (ship.collide(power)) {
                power.hide();

                switch (power.type) {
                    case HEALTH:
                        Gdx.input.vibrate(50);
                        healthSound.play();
                        ship.health++;
                        break;
                    case SHIELD:
                        Gdx.input.vibrate(50);
                        shieldSound.play();
                        ship.shield++;
                        shieldEffect.getEmitters().first().setPosition(ship.getX() + ship.center, ship.getY() + ship.center);
                        shieldEffect.start();
                        break;
                    case RAPID_FIRE:
                        Gdx.input.vibrate(50);
                        rfireSound.play();
                        // Lowering timerMax from TIMER_MAX is also what stops showPower from
                        // offering rapid fire again.
                        ship.timerMax = 14;
                        break;
                    case TWIN_FIRE:
                        Gdx.input.vibrate(50);
                        tfireSound.play();
                        ship.firePower = Power.Type.TWIN_FIRE;
                        break;
                    case SPREAD_FIRE:
                        Gdx.input.vibrate(50);
                        sfireSound.play();
                        ship.firePower = Power.Type.SPREAD_FIRE;
                        break;
                    case LASER:
                        Gdx.input.vibrate(100);
                        explosionSound.play();

                        // The laser clears every alien at once and scores each as if shot, type +
                        // 1 plus the difficulty bonus.
                        for (Alien alien : aliens) {
                            addScore(alien.type + 1);
                            explode(alien.getX() + alien.center, alien.getY() + alien.center);
                            alien.reset();
                        }

                        break;
                }
            }
        }

        if (mine.isShown()) {
            mine.move(1);
            if (ship.collide(mine)) {
                explode(ship.getX() + ship.center, ship.getY() + ship.center);
                mine.hide();
                if (damageShip()) {
                    gameOver();
                }
            }
        }

        // HYPERSPACE is included because enterHyperspace can switch the stage part way through
        // this method. The boss code still runs for the rest of that frame.
        if (stage == GameStage.BOSS1 || stage == GameStage.HYPERSPACE || stage == GameStage.BOSS2) {
            boss.move();
            boss.moveBullets(1);

            // Ramming the boss has no cooldown here, so the ship takes a hit on every frame the
            // two overlap.
            if (ship.collide(boss)) {
                if (damageShip()) {
                    gameOver();
                }
            }

            for (Bullet bullet : boss.bullets) {
                if (ship.collide(bullet)) {
                    bullet.hide();
                    if (damageShip()) {
                        gameOver();
                        break;
                    }
                }
            }

            boss.fire(ship);
        }

        // The background scrolls at deltaTime-based rates: LEVEL1 needs about 448 / 3 ≈ 149
        // seconds to reach -448, and a boss stage needs about 448 / 9 ≈ 50 seconds to return to 0.
        // LEVEL2 leaves the offset where hyperspace left it.
        switch (stage) {
            case LEVEL1:
                if (backgroundOffset > -448) {
                    backgroundOffset -= deltaTime * 3;
                } else {
                    backgroundOffset = -448;
                }
                break;
            case BOSS1:
            case BOSS2:
                if (backgroundOffset < 0) {
                    backgroundOffset += deltaTime * 9;
                } else {
                    backgroundOffset = 0;
                }
                break;
        }
    }

    /**
     * The player has no control and there are no collisions here. Everything else drifts off at
     * five times normal speed, and the background rushes down at 300 units per second, about 1.5
     * seconds from 0 to -448.
     */
    private void showHyperspace() {
        ship.moveBullets();

        if (ship.shield > 0) {
            shieldEffect.setPosition(ship.getX() + ship.center, ship.getY() + ship.center);
        }

        for (Alien alien : aliens) {
            alien.moveAway(5);
            alien.moveBullet(5);
        }

        if (power.isShown()) {
            power.move(5);
        }

        if (mine.isShown()) {
            mine.move(5);
        }

        boss.moveBullets(5);

        if (backgroundOffset > -448) {
            backgroundOffset -= deltaTime * 300;
        } else {
            backgroundOffset = -448;
            // Once the background has stopped, star speed halves every frame until star 0 is back
            // at its base speed. Then LEVEL2 begins. For example, after BOSS1's ×2 and
            // hyperspace's ×8 the stars run at 16 times base, and they take four halvings to reach
            // 1 times base.
            if (stars[0].speed <= stars[0].size) {
                enterLevel2();
            } else {
                for (Star star : stars) {
                    star.speed /= 2;
                }
            }
        }
    }

    /**
     * FLYOFF has no input or collisions. The ship climbs 4 units per frame until it passes the top
     * edge, and then winGame runs. Ship bullets are neither moved nor drawn in this stage.
     */
    private void endGamePlay() {
        for (Alien alien : aliens) {
            alien.move(ship);
            alien.moveBullet(1);
        }

        if (power.isShown()) {
            power.move(1);
        }

        if (mine.isShown()) {
            mine.move(1);
        }

        boss.moveBullets(2);

        if (ship.getY() < HEIGHT) {
            ship.setY(ship.getY() + 4);
        } else {
            winGame();
        }
    }

    private void showGameOver() {
        ship.moveBullets();

        for (Alien alien : aliens) {
            alien.move(ship);
            alien.moveBullet(1);
        }

        if (power.isShown()) {
            power.move(1);
        }

        if (mine.isShown()) {
            mine.move(1);
        }

        if (boss.isShown()) {
            boss.move();
        }

        boss.moveBullets(2);

        // Wait for finger tap for new game
        if (overAlpha <= 0) {
            if (Gdx.input.justTouched() || Gdx.input.isKeyJustPressed(Keys.SPACE)
                    || Gdx.input.isKeyPressed(Keys.CENTER)) {
                // An interstitial ad request is made before the scene is reset to the title.
                adsController.showInterstitial();
                setupScene();
            }
        } else {
            overAlpha -= 2;
            if (overAlpha < 0) {
                overAlpha = 0;
            }
        }
    }

    /**
     * Drops run in priority order. While timerMax is TIMER_MAX there is a 1 in 6 chance of rapid
     * fire, since MathUtils.random(n) includes n. Otherwise at one health point there is a 1 in 11
     * chance of health. Otherwise, when Alien.dead is a multiple of 30, one of four cases is
     * drawn. A return here also skips the mine roll.
     */
    private void showPower(float x, float y) {
        if (!power.isShown()) {
            if (ship.timerMax == Spaceship.TIMER_MAX) {
                if (MathUtils.random(5) == 0) {
                    power.show(Power.Type.RAPID_FIRE, x, y);
                    return;
                }
            } else if (ship.health == 1) {
                if (MathUtils.random(10) == 0) {
                    power.show(Power.Type.HEALTH, x, y);
                    return;
                }
            } else if (Alien.dead % 30 == 0) {
                switch (MathUtils.random(3)) {
                    case 0:
                        if (ship.firePower == Power.Type.TWIN_FIRE) {
                            power.show(Power.Type.SPREAD_FIRE, x, y);
                        } else if (ship.firePower == Power.Type.SPREAD_FIRE) {
                            power.show(Power.Type.TWIN_FIRE, x, y);
                        } else {
                            power.show(MathUtils.randomBoolean() ? Power.Type.TWIN_FIRE : Power.Type.SPREAD_FIRE, x, y);
                        }
                        return;
                    case 1:
                        if (power.type != Power.Type.LASER) {
                            power.show(Power.Type.LASER, x, y);
                        }
                        return;
                    case 2:
                        // A shield drop is offered only while the shield is below 5, the value
                        // drawScene divides by for the shield effect's transparency. Cases 1 to 3
                        // also skip offering the type the power object last held, yet they still
                        // return, so no mine is rolled.
                        if (power.type != Power.Type.SHIELD && ship.shield < 5) {
                            power.show(Power.Type.SHIELD, x, y);
                        }
                        return;
                    default:
                        if (power.type != Power.Type.HEALTH && ship.health < Spaceship.HEALTH) {
                            power.show(Power.Type.HEALTH, x, y);
                        }
                        return;
                }
            }
        }

        // The mine drops from the top of the screen at the alien's x, on a 1 in 11 roll.
        if (!mine.isShown() && MathUtils.random(10) == 0) {
            mine.show(Power.Type.MINE, x, HEIGHT);
        }
    }

    private void explode(float x, float y) {
        // Effects come from the pool rather than being created new each time. drawScene returns
        // each one to the pool when it completes.
        ParticleEffectPool.PooledEffect effect = effectPool.obtain();
        effect.reset();
        if (effect != null) {
            effect.setPosition(x, y);
            effects.add(effect);
        }
    }

    /**
     * Starts the first boss and doubles every star's speed, which resetStars or the slowdown in
     * showHyperspace later undoes.
     */
    public void enterBoss1() {
        stage = GameStage.BOSS1;
        boss.show(Boss.Type.BOSS1);
        preparedSound.play();
        for (Star star : stars) {
            star.speed *= 2;
        }
    }

    /**
     * Stops the level music and blows up the boss if it is still shown. Star speeds are raised
     * eightfold for the hyperspace slowdown to bring back down.
     */
    public void enterHyperspace() {
        music1.stop();
        if (boss.isShown()) {
            explosionSound.play();
            explodeEffect.getEmitters().first().setPosition(boss.getX() + boss.center, boss.getY() + boss.center);
            explodeEffect.start();
            boss.hide();
        }
        stage = GameStage.HYPERSPACE;
        for (Star star : stars) {
            star.speed *= 8;
        }
    }

    /**
     * Refills the ship to full health when it is below full. The aliens are set up again for the
     * second level, and the stars are reset to base speed.
     */
    public void enterLevel2() {
        stage = GameStage.LEVEL2;
        music2.play();
        resetStars();
        for (Alien alien : aliens) {
            alien.setup(0);
        }
        if (ship.health < Spaceship.HEALTH) {
            ship.health = Spaceship.HEALTH;
        }
    }

    /**
     * Star speed is quadrupled here, and it stays raised until resetStars runs at the game's end.
     */
    public void enterBoss2() {
        stage = GameStage.BOSS2;
        boss.show(Boss.Type.BOSS2);
        annoyedSound.play();
        for (Star star : stars) {
            star.speed *= 4;
        }
    }

    public void flyOff() {
        stage = GameStage.FLYOFF;
        if (boss.isShown()) {
            explosionSound.play();
            explodeEffect.getEmitters().first().setPosition(boss.getX() + boss.center, boss.getY() + boss.center);
            explodeEffect.start();
            boss.hide();
        }
        music1.stop();
        music2.stop();
    }

    private void gameOver() {
        // The PLAY guard makes repeated calls in the same frame harmless, for example a mine hit
        // followed by a boss bullet.
        if (gameMode == GameMode.PLAY) {
            gameMode = GameMode.OVER;
            Gdx.input.vibrate(500);
            explosionSound.play();
            explodeEffect.getEmitters().first().setPosition(ship.getX() + ship.center, ship.getY() + ship.center);
            explodeEffect.start();
            music1.stop();
            music2.stop();
            resetStars();
            // The ship is parked at the top edge so it is out of play while the end screen shows.
            ship.moveTo(HALF_WIDTH - 40, HEIGHT);
            pref.putInteger("hiscore", hiscore);
            pref.flush();
            // The comment rank is score / 5000, capped at index 4 above 20000. For example, 12000
            // gives index 2, and exactly 20000 gives 4.
            commentText = comments[(score > 20000) ? 4 : score / 5000];
            commentsLayout.setText(textFont, commentText);
        }
    }

    private void winGame() {
        if (gameMode == GameMode.PLAY) {
            winSound.play();
            gameMode = GameMode.WIN;
            resetStars();
            ship.moveTo(HALF_WIDTH - 40, HEIGHT);
            pref.putInteger("hiscore", hiscore);
            pref.flush();
            // The ranking matches gameOver. The music was already stopped by flyOff before this
            // point.
            commentText = comments[(score > 20000) ? 4 : score / 5000];
            commentsLayout.setText(textFont, commentText);
        }
    }

    private void drawScene() {
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        shapeRenderer.setProjectionMatrix(camera.combined);

        batch.begin();
        // Blending is switched off for the background only, since it covers the screen, and is
        // turned back on for the sprites drawn later.
        batch.disableBlending();
        batch.draw(background, 0, backgroundOffset);
        batch.enableBlending();
        batch.end();

        shapeRenderer.begin(ShapeType.Filled);
        shapeRenderer.setColor(Color.WHITE);
        for (Star star : stars) {
            shapeRenderer.circle(star.x, star.y, star.size);
        }

        // Health Bar
        if (gameMode == GameMode.PLAY) {
            // Health segments shade from red toward yellow, since green rises 25/256 per segment.
            // Each is 28 wide and spaced 20 apart, so neighbours overlap by 8 units. For example,
            // segment 4 starts at x = 100 with green ≈ 0.39.
            for (int i = 0; i < ship.health; i++) {
                shapeRenderer.setColor(new Color(1, i * 25 / 256f, 0, 1));
                shapeRenderer.rect(20 + 20 * i, HEIGHT - 60, 28, 40);
            }
        }
        shapeRenderer.end();

        batch.begin();
        switch (gameMode) {
            case LOGO:
                // The tint takes effect only while the counter is positive. The same batch colour
                // then carries over to the following draws in this pass.
                if (logoAlpha > 0) {
                    Color color = batch.getColor();
                    batch.setColor(color.r, color.g, color.b, 1 - logoAlpha / 255f);
                }

                batch.draw(logo, HALF_WIDTH - logoWidth / 2, HALF_HEIGHT - logoHeight / 2, logoWidth, logoHeight);
                break;
            case TITLE:
                if (titleAlpha > 0) {
                    Color color = batch.getColor();
                    batch.setColor(color.r, color.g, color.b, 1 - titleAlpha / 255f);
                }

                batch.draw(title, HALF_WIDTH - titleWidth / 2, HALF_HEIGHT - titleHeight / 2, titleWidth, titleHeight);
                batch.draw(musicNote, HALF_WIDTH - musicWidth / 2, HEIGHT - 20 - musicHeight, musicWidth, musicHeight);
                textFont.draw(batch, headingText, HALF_WIDTH - headingLayout.width / 2, HALF_HEIGHT + 100);
                textFont.draw(batch, startText, HALF_WIDTH - startLayout.width / 2, HEIGHT / 3);
                textFont.draw(batch, easyText, HALF_WIDTH / 2 - easyLayout.width / 2, HALF_HEIGHT / 3);
                textFont.draw(batch, hardText, HALF_WIDTH * 3 / 2 - hardLayout.width / 2, HALF_HEIGHT / 3);
                textFont.draw(batch, "HI SCORE", 30, HEIGHT - 30);
                textFont.draw(batch, "" + hiscore, 30, HEIGHT - 80);
                textFont.draw(batch, (song == 0) ? "PHOTONIX" : "SPACEWAR", HALF_WIDTH - 90, HEIGHT - 80);
                // The instruction line scrolls left 2 units per frame. After passing -3 × WIDTH it
                // restarts at +3 × WIDTH, well off the right edge, which puts a long gap between
                // repeats.
                textFont.draw(batch, instructionText, instructionX, 50);
                instructionX -= 2;
                if (instructionX < -WIDTH * 3) {
                    instructionX = WIDTH * 3;
                }
                break;
            case PLAY:
                if (stage == GameStage.READY) {
                    if (dlevel == 0) {
                        textFont.draw(batch, easyText, HALF_WIDTH - easyLayout.width / 2, HALF_HEIGHT);
                    } else {
                        textFont.draw(batch, hardText, HALF_WIDTH - hardLayout.width / 2, HALF_HEIGHT);
                    }
                }

                if (ship.shield > 0) {
                    // A completed shield effect is restarted for the next frame instead of drawn.
                    // Its peak transparency tracks the shield count out of 5, so a shield of 2
                    // draws at 0.4.
                    if (shieldEffect.isComplete()) {
                        shieldEffect.reset();
                    } else if (stage != GameStage.FLYOFF) {
                        shieldEffect.getEmitters().get(0).getTransparency().setHigh(ship.shield / 5f);
                        shieldEffect.draw(batch, deltaTime);
                    }
                }

                ship.draw(batch);
                if (stage != GameStage.FLYOFF) {
                    for (Bullet bullet : ship.bullets) {
                        if (bullet.isShown()) {
                            bullet.draw(batch);
                        }
                    }
                }
                break;
            case WIN:
                if (overAlpha > 0) {
                    Color color = batch.getColor();
                    batch.setColor(color.r, color.g, color.b, 1 - overAlpha / 255f);
                }

                batch.draw(winText, HALF_WIDTH - winText.getRegionWidth() / 2, HALF_HEIGHT);
                textFont.draw(batch, restartText, HALF_WIDTH - restartLayout.width / 2, HEIGHT / 3);
                textFont.draw(batch, commentText, HALF_WIDTH - commentsLayout.width / 2, HALF_HEIGHT / 3);
                textFont.draw(batch, "HI SCORE", 30, HEIGHT - 30);
                textFont.draw(batch, "" + hiscore, 30, HEIGHT - 70);
                textFont.draw(batch, creditsText, creditsX, 50);
                creditsX -= 2;
                // Credits wrap back to just off the right edge, unlike the instruction line.
                if (creditsX < -WIDTH * 3) {
                    creditsX = WIDTH;
                }
                break;
            case OVER:
                if (overAlpha > 0) {
                    Color color = batch.getColor();
                    batch.setColor(color.r, color.g, color.b, 1 - overAlpha / 255f);
                }

                batch.draw(overText, HALF_WIDTH - overText.getRegionWidth() / 2, HALF_HEIGHT);
                textFont.draw(batch, restartText, HALF_WIDTH - restartLayout.width / 2, HEIGHT / 3);
                textFont.draw(batch, commentText, HALF_WIDTH - commentsLayout.width / 2, HALF_HEIGHT / 3);
                textFont.draw(batch, "HI SCORE", 30, HEIGHT - 30);
                textFont.draw(batch, "" + hiscore, 30, HEIGHT - 70);
                textFont.draw(batch, creditsText, creditsX, 50);
                creditsX -= 2;
                if (creditsX < -WIDTH * 3) {
                    creditsX = WIDTH;
                }
                break;
        }

        // The score is drawn in every mode, right-aligned 30 units from the edge using its
        // measured width.
        String message = "" + score;
        layout.setText(textFont, message);
        textFont.draw(batch, message, WIDTH - 30 - layout.width, HEIGHT - 30);

        // Explode effect
        if (!explodeEffect.isComplete()) {
            explodeEffect.draw(batch, deltaTime);
        }

        // Iterating backwards lets finished effects be removed by index without skipping the next
        // entry.
        for (int i = effects.size - 1; i >= 0; i--) {
            ParticleEffectPool.PooledEffect effect = effects.get(i);
            effect.draw(batch, deltaTime);
            if (effect.isComplete()) {
                effectPool.free(effect);
                effects.removeIndex(i);
            }
        }

        for (Alien alien : aliens) {
            // Alien types 0 and 1 spin by their own step each frame. Other types tilt toward the
            // ship by the horizontal gap between centres divided by 200: for example, a ship 300
            // units to the right gives an angle of 1.5.
            if (alien.type < 2) {
                alien.rotate(alien.rotate);
            } else {
                alien.setRotation((ship.getX() + ship.center - (alien.getX() + alien.center)) / 200);
            }

            // Health Percentage
            float health = alien.health / alien.fullHealth;
            float damage = 1 - health;

            // Color Tint
            alien.setColor(1 - damage * 0.3f, 1 - damage * 0.7f, health, 1);
            alien.draw(batch);
            if (alien.bullet.isShown()) {
                alien.bullet.draw(batch);
            }
        }

        if (power.isShown()) {
            power.rotate(power.rotate);
            power.draw(batch);
        }

        if (mine.isShown()) {
            mine.rotate(mine.rotate);
            mine.draw(batch);
        }

        if (boss.isShown()) {
            // Health Percentage
            float health = boss.health / boss.fullHealth;
            float damage = 1 - health;

            boss.setColor(1 - damage * 0.3f, 1 - damage * 0.7f, health, 1);
            boss.draw(batch);
            // The boss colour is restored after drawing, because the boss is also drawn elsewhere
            // with setAlpha during the win fade.
            boss.setColor(Color.WHITE);
        }

        for (Bullet bullet : boss.bullets) {
            bullet.draw(batch);
        }

        batch.end();
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        paused = false;
    }

    @Override
    public void resize(int width, int height) {
        // Only the viewport is updated. The camera stays where create centred it, and the stretch
        // maps the 648 by 1152 world onto any window shape.
        viewport.update(width, height);
    }

    /**
     * A falling background dot. Its radius sets its base speed, and the boss and hyperspace
     * transitions change its speed.
     */
    private class Star {
        float x, y, size, speed;

        public Star(float x, float y, float size) {
            this.x = x;
            this.y = y;
            this.size = size;
            this.speed = size;
        }

        public void move() {
            // Speed is in units per 60 fps frame, scaled by factor. For example, a star of size 3
            // at 30 fps falls 3 × 2 = 6 units per frame.
            y -= speed * factor;
            if (y < 0) {
                // A star that falls past the bottom comes back at the top at a new random x and
                // keeps its size and current speed.
                x = MathUtils.random(0, WIDTH);
                y = HEIGHT;
            }
        }
    }
}
