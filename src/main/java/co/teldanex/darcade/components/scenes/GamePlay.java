/*
 * Runs one level of play. When the scene is ready it loads the saved game data and picks a
 * chapter, or a challenge if isChallenge is set, by chapterIndex. It then loads the HUD,
 * game-over, pause and (for chapters only) skip overlays, finds the character and the checkpoints,
 * starts a GamePlaySession and places the character at the session's checkpoint. Character events
 * go to the session, and the session's events come back here to update the HUD and switch
 * overlays. queuedAction holds any deferred step still pending: while it is set, pausing is
 * refused, and each deferred step clears it when it runs.
 */
package co.teldanex.darcade.components.scenes;

import co.teldanex.darcade.character.Character;
import co.teldanex.darcade.components.gameplay.Checkpoint;
import co.teldanex.darcade.data.GameData;
import co.teldanex.darcade.data.GameDataUtils;
import co.teldanex.darcade.firebase.RemoteConfig;
import co.teldanex.darcade.framework.Item;
import co.teldanex.darcade.gameplay.GamePlaySession;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.collections.Array;
import io.syremex.lang.interfaces.Event;
import io.syremex.log.Logger;
import io.syremex.util.Strings;
import io.syremex.xy.GameInstance;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneScreen;
import io.syremex.xy.scene.component.OnSceneReadyListener;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.component.OnScreenSizeChangeListener;
import io.syremex.xy.scene.component.SceneMainClass;
import io.syremex.xy.scene.file.SceneFile;

public class GamePlay extends ComponentAdapterExtended implements SceneMainClass,
        OnSceneReadyListener, OnSceneResetListener, OnScreenSizeChangeListener,
        Character.CharacterEventsListener,
        GamePlaySession.GamePlaySessionEventsListener {

    /**
     * Hash string of the node holding the character; findCharacter falls back to the first
     * Character in the scene when this lookup yields none.
     */
    public String player;
    public int lives = 10;
    public int reqAds = 2;
    public int continues = 50000;
    public int views = 0;
    public int consumedLives = 17;

    public int startingCheckpoint = 0;

    /**
     * Index into the chapters, or into the challenges when isChallenge is true; it is also passed
     * to the HUD.
     */
    public int chapterIndex = 0;

    public boolean devMode = false;
    /**
     * Selects challenge data, leaves out the skip overlay, and makes completion record elapsed
     * time instead of views and skips.
     */
    public boolean isChallenge = false;

    /**
     * Scene file names of the overlays; onSceneReady starts nothing if any of the first four is
     * empty, while noConnectionScene is not checked.
     */
    public String hudScene = "hud";
    public String skipScene = "skip";
    public String pauseScene = "pause";
    public String gameOverScene = "gameover";
    public String noConnectionScene = "nic";

    public String sceneFileName = "chapter_1";

    private Character character;
    /**
     * Index 0 is this component's own node, used as the start position; the rest are the
     * Checkpoint children of the "Checkpoints" node, in child order.
     */
    private Array<SceneNode> checkpoints;
    private GamePlaySession session;

    private HUD hud;
    private GameOver gameOver;
    private SkipArea skipArea;

    /**
     * Pending deferred runnable; it stays non-null from scheduling until the step clears it, and
     * pause requests are ignored meanwhile.
     */
    private Runnable queuedAction;

    @Override
    public void onSceneReady() {
        if (Strings.isEmpty(hudScene) || Strings.isEmpty(gameOverScene) ||
                Strings.isEmpty(pauseScene) || Strings.isEmpty(skipScene)) {
            return;
        }

        // Game data is read from the files on each ready, then the chapter or challenge entry is
        // taken from it.
        gameData = GameDataUtils.get(game().files());
        if (!isChallenge) {
            chapter = gameData.chapter(chapterIndex);
        } else {
            challenge = gameData.challenge(chapterIndex);
        }
        // set() has to run before movePlayerToCheckPoint, which reads the session and the
        // checkpoints array that set() builds.
        loadScenes();
        set();
        showHUD();
        movePlayerToCheckPoint();
        // Start time that a completed challenge subtracts from the current time.
        elapsedTime = System.currentTimeMillis();
    }

    @Override
    public void onSceneReloadInit() {

        // Clearing character makes findCharacter search the reloaded scene instead of returning at
        // once with the old reference.
        queuedAction = null;
        character = null;
    }

    @Override
    public void onSceneReloadReady() {
        if (hud != null) hud.onSceneReloaded();
        if (skipArea != null) skipArea.onSceneReloaded();

        set();
        // set() has just started a new session, so its view and life counts are pushed to the HUD
        // here.
        onViewsChange(session.getViewsCollected());
        onLivesChange(session.getCurrentLives());
        showHUD();
        movePlayerToCheckPoint();
    }

    @Override
    public void onSceneReset() {

        movePlayerToCheckPoint();

        // The HUD comes back only when no skip offer is showing, so a reset during a skip offer
        // leaves that overlay in place.
        if ((skipAreaScreen == null) ||
                (skipAreaScreen.scene().root().isDisabled())) {
            showHUD();
        }
    }

    @Override
    public void onScreenSizeChange(int width, int height) {
        if (hudScreen != null) hudScreen.resize(width, height);
        if (pauseScreen != null) pauseScreen.resize(width, height);
        if (gameOverScreen != null) gameOverScreen.resize(width, height);
        if (skipAreaScreen != null) skipAreaScreen.resize(width, height);
    }

    private GameData.Chapter chapter;
    private GameData.Challenge challenge;
    private GameData gameData;

    private long elapsedTime;
    /**
     * Count of accepted skips, stored with chapter completion.
     */
    private int numSkipped;

    private SceneScreen hudScreen, skipAreaScreen, pauseScreen, gameOverScreen;

    private void loadScenes() {
        // The null checks cover a callback that comes before setHUD or set() has run, since both
        // follow this call in onSceneReady.
        hudScreen = loadScene(hudScene, () -> {
            if (session != null && hud != null) {
                hud.set(lives, views, session.getRoseLoading(),
                    isChallenge, chapterIndex);
            }
        });

        gameOverScreen = loadScene(gameOverScene, null);
        pauseScreen = loadScene(pauseScene, null);

        // In challenge mode skipAreaScreen stays null, and the null checks in the show, reset and
        // resize paths leave it out.
        if (!isChallenge) {
            skipAreaScreen = loadScene(skipScene, null);
        }

        // Each overlay scene's main class must be of the cast type, or a ClassCastException ends
        // loading.
        setHUD((HUD) hudScreen.scene().getMainClass());
        setGameOver((GameOver) gameOverScreen.scene().getMainClass());
        setPause((GamePause) pauseScreen.scene().getMainClass());

        if (!isChallenge) {
            setSkipArea((SkipArea) skipAreaScreen.scene().getMainClass());
        }

    }

    private SceneScreen loadScene(String scene, Runnable onLoadedCallback) {
        SceneFile sceneFile = files().sceneFile(scene, false, false);
        SceneScreen sceneScreen = new SceneScreen(sceneFile);
        // Each overlay is registered at once, and its root is disabled so it stays hidden until a
        // show method enables it.
        screen().setOverlay(sceneScreen, false, false, true, true, onLoadedCallback);
        sceneFile.scene().root().disable();

        return sceneScreen;
    }

    private void set() {
        // Without a character the level cannot run, so this node leaves the scene and no session
        // is created.
        if (!findCharacter()) { // game cannot run without character
            node().removeFromScene();
            return;
        }

        findCheckPoints();
        startNewSession();
    }

    private boolean findCharacter() {

        // First try: the node matched by the player hash; the callback sets the character only if
        // that node has a Character.
        findByHashString(scene().root(), player, (node) -> {
            getComponent(node, Character.class, (character) -> {
                setCharacter(character);
            });
        });

        if (character == null) {
            this.character = scene().root().findComponentByClass(Character.class, true);

            if (this.character == null) {
                Logger.log(getClassName() + ": no character on the scene!");

                return false;
            }

            // Applies dev mode and the listener to the fallback character too.
            setCharacter(character);
        }

        return true;
    }

    private void findCheckPoints() {
        // Start with capacity 1 for this node, then grow to the child count plus one; with three
        // Checkpoint children the size becomes 4 and they take indices 1 to 3.
        checkpoints = new Array<>(1);

        checkpoints.add(node());

        findByName(scene().root(), "Checkpoints", (node) -> {
            if (!node.hasChildren()) return;

            checkpoints.resize(node.children().size() + 1);
            for (SceneNode child : node.children()) {
                // Children without a Checkpoint component are skipped and get no index.
                if (child.component() instanceof Checkpoint) {
                    checkpoints.add(child);
                }
            }
        });
    }

    private void startNewSession() {
        RemoteConfig.init(reqAds);
        // The session gets the checkpoint count, start node included.
        session = new GamePlaySession(this, this, checkpoints.size, sceneFileName);
    }

    private void pauseMusic() {
        if (game().audio().isAvailable()) {
            game().audio().pause();
        }
    }

    private void resumeMusic() {
        if (game().audio().isAvailable()) {
            game().audio().resume();
        }
    }

    private void resetScene() {
        scene().reset();
        // Clearing the queued action here lets pause work again once a delayed reset has run.
        queuedAction = null;
        if (hud != null) hud.reset();
    }

    private void movePlayerToCheckPoint() {
        // The session's checkpoint index selects a node in checkpoints, and the character is reset
        // to that node's global position.
        SceneNode currentCheckPoint = checkpoints.get(session.getCurrentCheckpoint());
        character.reset(currentCheckPoint.globalTransform().p);
    }

    private void setCharacter(Character character) {
        this.character = character;

        character.setDevMode(devMode);
        character.setListener(this);
    }

    private void setHUD(HUD hud) {
        this.hud = hud;

        if (hud == null) return;

        hud.onPausePressed(this::onPausePressed);
    }

    private void setPause(GamePause pause) {
        if (pause == null) return;

        pause.onResumePressed(this::onResumePressed);
    }

    private void setGameOver(GameOver gameOver) {
        this.gameOver = gameOver;

        if (gameOver == null) return;

        gameOver.onRestartPressed(this::onRestartPressed);
        gameOver.onContinuePressed(this::onContinuePressed);
    }

    private void setSkipArea(SkipArea skipArea) {
        this.skipArea = skipArea;

        if (skipArea == null) return;

        skipArea.onRetryPressed(this::onDoNotSkipAreaPressed);
        skipArea.onSkipPressed(this::onSkipAreaPressed);
    }

    private void showHUD() {
        // Enables the HUD, disables the other overlays, resumes music, makes the HUD the overlay
        // and cancels current input; any exception is swallowed.
        if (hudScreen == null) return;

        try {
            hudScreen.scene().root().enable();
            if (gameOverScreen != null) gameOverScreen.scene().root().disable();
            if (skipAreaScreen != null) skipAreaScreen.scene().root().disable();
            if (pauseScreen != null) pauseScreen.scene().root().disable();

            resumeMusic();

            screen().setOverlay(hudScreen, false, false, false);
            game().input().cancel();
        } catch (Exception e) {

        }
    }

    private void showPause() {
        // No pause while a deferred step is pending.
        if (queuedAction != null) return;

        if (pauseScreen != null && pauseScreen.scene() != null) {
            pauseMusic();
            pauseScreen.scene().root().enable();

            if (hudScreen != null && hudScreen.scene() != null) {
                hudScreen.scene().root().disable();
            }

            screen().setOverlay(pauseScreen, false, false, false, false);
        }
    }

    private void showGameOver() {
        if (gameOverScreen == null) return;

        try {
            gameOverScreen.scene().root().enable();
            pauseMusic();

            if (hudScreen != null) {
                hudScreen.scene().root().disable();
            }

            screen().setOverlay(gameOverScreen, false, true, false, false);
        } catch (Exception e) {

        }

        // Cleared even if showing failed, so pause is allowed again.
        queuedAction = null;
    }

    private void showSkipArea() {
        if (skipAreaScreen == null) return;

        try {
            skipAreaScreen.scene().root().enable();
            pauseMusic();

            if (hudScreen != null) {
                hudScreen.scene().root().disable();
            }

            screen().setOverlay(skipAreaScreen, false, true, false, false);
            skipArea.show();
        } catch (Exception e) {

        }

        queuedAction = null;
    }

    @Override
    public void onLivesChange(int lives) {
        if (hud != null) {
            hud.onLivesChange(lives);
        }
    }

    @Override
    public void onRoseChange(float charge) {
        if (hud != null) {
            hud.setRoseCharge(charge);
        }
    }

    @Override
    public void onViewsChange(int views) {
        if (hud != null) {
            hud.onViewsChange(views);
        }

        // chapter is null in challenge mode, so only chapters track views.
        if (chapter != null) chapter.onViewsChange(views);
    }

    @Override
    public void onInternetConnectionError() {
        NetworkError.show(game(), noConnectionScene);
    }

    @Override
    public void onReset() {
        // Reset, skip offer and game over all run through delayedAction, 800 ms later.
        delayedAction(this::resetScene);
    }

    @Override
    public void onSkipAreaAvailable() {
        delayedAction(this::showSkipArea);
    }

    @Override
    public void onSkipAreaResult(boolean allowSkip) {
        // An accepted skip counts toward numSkipped and completes the level if the session is now
        // at the last checkpoint; either way the scene resets at once and the HUD returns 2000 ms
        // later.
        if (allowSkip) {
            numSkipped++;

            if (wasLastCheckPointReached()) {
                fireLastCheckPointReached();
            }
        }

        scene().reset();
        queuedAction = null;
        screen().queue(this::showHUD, 2000);
    }

    @Override
    public void onGameOver(int continues) {
        if (gameOver != null) gameOver.onGameOver(continues);
        delayedAction(this::showGameOver);
    }

    @Override
    public void onContinueGranted() {
        // The reset runs on the next queue pass and the HUD 100 ms later; queuedAction stays set
        // until resetScene clears it.
        queuedAction = this::resetScene;
        screen().queue(queuedAction);
        screen().queue(this::showHUD, 100);
    }

    @Override
    public void onContinueDenied() {
        gameOver.hideContinue();
    }

    private void delayedAction(Runnable runnable) {
        // Storing the runnable blocks pause until the step clears it.
        queuedAction = runnable;
        screen().queue(queuedAction, 800);
    }

    @Override
    public void onCheckPointReached(SceneNode sceneNode) {
        // The reported node is a child of the checkpoint node, so its parent is looked up; unknown
        // nodes and the current checkpoint are ignored. If current is 1 and the parent sits at
        // index 2, fireCheckPointReached(2) is called.
        int nodeIndex = checkpoints.indexOf(sceneNode.parent());

        if (nodeIndex < 0 || (nodeIndex == session.getCurrentCheckpoint())) return;

        session.fireCheckPointReached(nodeIndex);

        if (wasLastCheckPointReached()) {
            fireLastCheckPointReached();
        } else {
            // Only a checkpoint that is not the last saves pending chapter changes, removes the
            // reached node from the scene and commits the character.
            if (chapter != null && chapter.hasChanges()) {
                chapter.commit();
                gameData.save();
            }

            sceneNode.removeFromScene();
            if (character != null) character.commit();
        }
    }

    boolean wasLastCheckPointReached() {
        // With four entries (start plus three checkpoints), being at index 3 gives 3 + 1 >= 4, so
        // it is true.
        return session.getCurrentCheckpoint() + 1 >= checkpoints.size;
    }

    void fireLastCheckPointReached() {
        if (!isChallenge) {
            // Chapters store views, skips and 0; challenges store milliseconds since onSceneReady.
            chapter.setCompleted(session.getViewsCollected(), numSkipped, 0);
        } else {
            challenge.setCompleted(System.currentTimeMillis() - elapsedTime);
        }
        gameData.save();
    }

    @Override
    public void onViewCollected() {
        session.fireViewCollected();
    }

    @Override
    public void onDie() {
        session.firePlayerDead();
    }

    @Override
    public void onItemCollected(Item item) {

    }

    public void onPausePressed(Event event) {
        if (queuedAction != null) return;

        showPause();

        if (hudScreen != null && hudScreen.scene() != null) {
            hudScreen.scene().root().disable();
        }

        // Both step scales set to 0 halt scene stepping until onResumePressed sets them back to 1.
        scene().setVariableStepScale(0);
        scene().setFixedStepScale(0);
    }

    public void onResumePressed(Event event) {
        try {
            if (pauseScreen != null) {
                pauseScreen.scene().root().disable();
            }
        } catch (Exception e) {

        }

        scene().setVariableStepScale(1);
        scene().setFixedStepScale(1);
        game().loop().now();
        showHUD();
    }

    public void onRestartPressed(Event event) {

        GameInstance game = game();
        // After 2500 ms a soft reload is queued; when it finishes, the HUD is shown, queuedAction
        // is cleared and the loading indicator that is shown right away is hidden.
        queuedAction = () -> game.queue(screen().softReload(() -> {
            showHUD();
            queuedAction = null;

            game.hideLoading();
        }));

        screen().queue(queuedAction, 2500);
        game.showLoading();
    }

    public void onContinuePressed(Event event) {
        session.fireContinue();
    }

    public void onSkipAreaPressed(Event event) {
        // Same test as wasLastCheckPointReached: no skip is offered past the final checkpoint.
        if (session.getCurrentCheckpoint() + 1 >= checkpoints.size()) return;

        session.fireSkipArea();
    }

    public void onDoNotSkipAreaPressed(Event event) {
        session.fireDoNotSkipArea();
    }

}
