/*
 * Turns a node's rectangular body into a platform that can move along a chain of stop transforms,
 * act as a one-way solid, or both. onInit reads the rectangle's size, builds an animator from the
 * node's own global transform followed by each child of the stops node, and decides whether the
 * body receives collisions. onCollisionEnter classifies each contact as coming from the top, runs
 * contact actions, disables non-top contacts on one-way platforms, and records top nodes in
 * nodesOnTop. Each fixedStep advances the animator, whose step callback moves the platform and
 * shifts every recorded node by the same delta.
 */
package co.teldanex.darcade.components.gameplay;

import co.teldanex.darcade.framework.Animator;

import io.syremex.collections.Array;
import io.syremex.graphics.drawing.Shaper;
import io.syremex.math.geometry.Transform;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.easing.Easing;
import io.syremex.xy.physics.ShapeRectangle;
import org.jbox2d.collision.WorldManifold;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.contacts.Contact;
import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneNodeBody;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.components.ActionableComponent;
import io.syremex.xy.scene.file.node.FixtureDefinition;

public class Portal extends ComponentAdapter implements ActionableComponent, OnSceneResetListener {

    /**
     * Static, so all Portal instances share these scratch vectors; their values are only
     * meaningful within one onCollisionEnter call.
     */
    private static final Vector platformVelocity = new Vector();
    private static final Vector bodyVelocity = new Vector();
    private static final Vector pointInPlatform = new Vector();

    private Animator<Transform> animator;

    /**
     * Nodes carried by the platform: added on a top contact while running, moved by animatorStep,
     * and removed one occurrence at a time in onCollisionExits.
     */
    private Array<SceneNode> nodesOnTop;

    public String onContactActionable;
    private ActionableComponent onContactActionableComponent;
    public String onFinishActionable;
    public String onStartActionable;

    /**
     * Copy of oneWayOnly taken in setPlatform, so onSceneReset can restore it after
     * disableOneWayOnContact has cleared oneWayOnly.
     */
    private boolean originallyOneWay;
    private Vector platformCenter;
    private Vector platformExtents;
    private Vector platformMargin;
    /**
     * When false, onCollisionEnter skips classification and treats every contact as a top contact.
     */
    private boolean runContactLogic;
    /**
     * Keeps the stops node after setAnimation removes it from the scene, so draw can still trace
     * the path.
     */
    private SceneNode stops;

    public boolean allowJumping = true;

    /**
     * One-way solids get a corner width wherein collision resolutions will be ignored.
     */

    public boolean oneWayOnly = true;

    public boolean enableCrouchedFalling = true;

    /**
     * When enabled, a contact from above turns off the one-way state of the solid.
     */

    public boolean disableOneWayOnContact = false;

    /**
     * Corner width.
     */

    public float cornerWidth = 0.01f;

    public String listNodeName = "stops";

    public String function = "linear";
    public String ease = "in-out";
    public boolean random = false;
    public boolean backAndForth = false;
    public boolean interpolate = true;
    public boolean runStartActionableOnce = false;
    public boolean runFinishActionableOnce = false;
    public boolean runContactActionableOnce = false;
    public float duration = 1f;
    public int runs = -1;
    public boolean startAnimationOnContact = false;
    public boolean resetAnimationOnStart = false;
    public float rps = 0;
    public float speedX = 0;
    public float speedY = 0;
    public boolean autoStart = true;

    /**
     * Keeps the animation state across scene resets.
     */

    public boolean persistent = false;
    /**
     * When set, once performAction has reset the animation, later calls return early until
     * onSceneReset clears previouslyFired.
     */
    public boolean softPersistent = false;

    private boolean isRunning = false;
    /**
     * True exactly when setAnimation built an animator; fixedStep only steps the animator in that
     * case.
     */
    private boolean isTransformed = false;
    /**
     * Makes animatorStep call node().last() once after each reset; performAction and onSceneReset
     * set it again.
     */
    private boolean isFirstFrame = true;

    private boolean onStartActionableFired = false;
    private boolean onFinishActionableFired = false;
    private boolean onContactActionableFired = false;
    private boolean previouslyFired = false;

    // Engine methods

    @Override
    public void onInit() {

        // only rectangle shapes (type 1) are supported
        if (!node().hasBody() || node().fixtureDef() == null || node().fixtureDef().shapeType != FixtureDefinition.SHAPE_RECTANGLE) {
            // Returning here also keeps setPlatform's cast to ShapeRectangle from ever seeing
            // another shape.
            node().destroyComponent();
            return;
        }

        // setAnimation must run before the animator check below, because animator is only assigned
        // there.
        setPlatform();
        setAnimation();

        // with an animator the body always receives collisions; otherwise only one-way platforms do
        isTransformed = animator != null;
        if (isTransformed) {
            isRunning = autoStart;
            node().bodyDef().receiveCollisions = true;
        } else {
            isRunning = false;
            node().bodyDef().receiveCollisions = oneWayOnly;
        }

        if (node().bodyDef().receiveCollisions) {
            // The contact target is looked up only for bodies that receive collisions.
            SceneNode contactActionableNode = scene().root().findByHashString(onContactActionable);
            if (contactActionableNode != null
                    && contactActionableNode.component() instanceof ActionableComponent) {
                onContactActionableComponent = (ActionableComponent) contactActionableNode.component();
            }
        }

        // Contact logic is needed for any one-way behaviour, contact-started animation or contact
        // action.
        runContactLogic = false;
        if (oneWayOnly || startAnimationOnContact || onContactActionableComponent != null) {
            runContactLogic = true;
        }
    }

    @Override
    public final void onCollisionEnter(
            SceneNode node,
            int otherFixtureId, int fixtureId,
            Contact contact,
            Fixture thisFixture, Fixture otherFixture
    ) {
            // Contacts with no manifold points return before anything else, so they are never
            // classified or added to nodesOnTop.
            if (contact.getManifold().pointCount < 1) return;

            // Stays true when runContactLogic is false, so a moving platform without contact logic
            // carries every touching node.
            boolean bodyIsOnTop = true;

            if (runContactLogic) {
                WorldManifold worldManifold = new WorldManifold();
                contact.getWorldManifold(worldManifold);
                // Only the first manifold point is used for classification.
                Vector[] worldPoints = {new Vector(worldManifold.points[0].x, worldManifold.points[0].y)};

                // find out if collision will occur on the corner
                SceneNodeBody solidBody = node().body();
                SceneNodeBody actorBody = node.body();
                // A touching node without a body returns here and is never recorded.
                if (actorBody == null) return;

                bodyIsOnTop = false;
                solidBody.getLocalPointToOut(worldPoints[0], pointInPlatform);
                solidBody.getLinearVelocityFromWorldPointToOut(worldPoints[0], platformVelocity);
                actorBody.getLinearVelocityFromWorldPointToOut(worldPoints[0], bodyVelocity);

                // region is relative to the center of the entity
                pointInPlatform.sub(platformCenter);

                // Vector difference between body and platform velocities
                bodyVelocity.sub(platformVelocity);

                // Local to platform (no rotation)
                float solidAngle = solidBody.getAngle();
                if (solidAngle != 0) {
                    // Rotating by the negative platform angle expresses the relative velocity in
                    // the platform's unrotated axes, so the y test below is along the platform's
                    // own vertical.
                    bodyVelocity.lookupTableRotate(-solidAngle);
                }

                // Example with extents.x = 2 and cornerWidth 0.01: a point at local x 1.995 leaves
                // 0.005, a corner, so it is never a top contact. Otherwise it is on top if the
                // relative y velocity exceeds 1, or if, with extents.y = 0.5 and margin.y = 0.05,
                // the local y is at most -0.45, the edge that draw marks in red.
                if (platformExtents.x - Math.abs(pointInPlatform.x) > cornerWidth) {
                    if (bodyVelocity.y > 1f || pointInPlatform.y <= -platformExtents.y + platformMargin.y) {
                        bodyIsOnTop = true;
                    }
                }

                if (bodyIsOnTop) {
                    // A top contact runs the contact actionable and, if set to, starts the
                    // animation, on a solid platform as on a one-way one.
                    if (onContactActionableComponent != null
                            && (!runContactActionableOnce || !onContactActionableFired)
                    ) {
                        onContactActionableComponent.performAction();
                        onContactActionableFired = true;
                    }
                    if (startAnimationOnContact) {
                        performAction();
                    }
                }

                if (oneWayOnly) {
                    if (bodyIsOnTop) {
                        // With disableOneWayOnContact, the first top contact makes the platform
                        // solid for all later contacts until onSceneReset restores
                        // originallyOneWay.
                        oneWayOnly = !disableOneWayOnContact;
                    }

                    // A contact that is not from the top is disabled, so the node passes through;
                    // onCollisionExits enables it again.
                    contact.setEnabled(bodyIsOnTop);
                }
            }

        // Nodes are only recorded while running, so a node that landed before performAction is not
        // carried until it touches again.
        if (bodyIsOnTop && isRunning) {
            nodesOnTop.add(node);
        }
    }

    @Override
    public final void onCollisionExits(
            SceneNode node,
            int otherFixtureId, int fixtureId,
            Contact contact,
            Fixture thisFixture, Fixture otherFixture
    ) {
        // Resets the contact to enabled so a one-way pass-through does not carry over to the next
        // touch.
        contact.setEnabled(true);
        int idx = nodesOnTop.indexOf(node);
        if (idx >= 0) {
            nodesOnTop.remove(idx);
        }
    }

    private void setPlatform() {
        platformExtents = new Vector();
        platformCenter = new Vector();
        platformMargin = new Vector();

        ShapeRectangle shapeRectangle = (ShapeRectangle) node().fixtureDef().getShape();

        platformCenter.to(shapeRectangle.center);

        // Example: a 4 by 1 rectangle gives extents 2 by 0.5 and margins 0.2 by 0.05.
        platformExtents.x = shapeRectangle.size.x * 0.5f;
        platformExtents.y = shapeRectangle.size.y * 0.5f;

        platformMargin.x = platformExtents.x * 0.1f;
        platformMargin.y = platformExtents.y * 0.1f;

        nodesOnTop = new Array<>(1);

        originallyOneWay = oneWayOnly;
    }

    private void setAnimation() {
        if (!node().hasChildren()) return;

        stops = node().findByName(listNodeName);

        if (stops != null && stops.hasChildren()) {
            Array<Transform> trs = new Array<>(stops.children().size());
            // The node's own placement is the first transform, followed by the stops in child
            // order, so the path starts where the platform was placed.
            trs.add(new Transform(node().globalTransform()));
            for (SceneNode item : stops.children()) {
                trs.add(new Transform(item.globalTransform()));
            }

            // The stop transforms were copied above, so the stop nodes can leave the scene; the
            // stops field still refers to them for draw.
            scene().removeNode(stops);

            Animator.AnimationSettings settings = new Animator.AnimationSettings();
            settings.setFunction(Easing.getFunctionFromString(function));
            settings.setMod(Easing.getModFromString(ease));
            settings.setDuration(duration);
            settings.setRuns(runs);
            // Uses the game loop's ups value as the animator's frame rate.
            settings.setFrameRate(game().loop().ups());
            settings.setBackAndForth(backAndForth);
            settings.setInterpolate(interpolate);
            settings.setRandom(random);

            // The Animator calls back with two transforms and t; the linear blend in animatorStep
            // yields start at t = 0 and end at t = 1.
            animator = new Animator<>(settings, trs, (start, end, t) -> animatorStep(start, end, t));

            final SceneNode onStartNode = scene().root().findByHashString(onStartActionable);
            final SceneNode onFinishNode = scene().root().findByHashString(onFinishActionable);

            if (onStartNode != null && onStartNode.component() instanceof ActionableComponent) {
                final ActionableComponent component = (ActionableComponent) onStartNode.component();
                animator.onStartListener(() -> {
                    // With the once flag set, only the first start fires the action until
                    // onSceneReset clears the flag.
                    if (runStartActionableOnce && onStartActionableFired) return;
                    component.performAction();
                    onStartActionableFired = true;
                });
            }

            if (onFinishNode != null && onFinishNode.component() instanceof ActionableComponent) {
                final ActionableComponent component = (ActionableComponent) onFinishNode.component();
                animator.onFinishListener(() -> {
                    if (runFinishActionableOnce && onFinishActionableFired) return;
                    component.performAction();
                    onFinishActionableFired = true;
                });
            }
        }
    }

    private void animatorStep(Transform start, Transform end, float t) {
        // Example: start x 0, end x 4, t 0.25 gives x 1.
        float x = start.p.x + (end.p.x - start.p.x) * t;
        float y = start.p.y + (end.p.y - start.p.y) * t;
        float a = start.a + (end.a - start.a) * t;

        SceneNodeBody solidBody = node().body();

        // The step is measured against the body's position before it moves. Example: body at x 1
        // and new x 1.5 shift each carried node by 0.5, keeping that node's angle.
        if (nodesOnTop.hasOne()) {
            float stepX = x - solidBody.getX();
            float stepY = y - solidBody.getY();

            for (SceneNode node : nodesOnTop) {
                SceneNodeBody body = node.body();
                node.last();
                body.setTransform(
                        body.getX() + stepX,
                        body.getY() + stepY,
                        body.getAngle()
                );
                body.applyTransform();
            }
        }

        // The platform is moved after its carried nodes.
        solidBody.setTransform(x, y, a);
        solidBody.applyTransform();

        if (isFirstFrame) {
            node().last();
            isFirstFrame = false;
        }
    }

    @Override
    public final void fixedStep() {
        // A stopped portal does nothing per step; an unanimated one has no animator to step.
        if (!isRunning) return;
        if (isTransformed) {
            animator.step(scene().fixedStepScale());
        }
    }

    @Override
    public boolean performAction(Object data) {
        // A soft-persistent portal that has already reset once reports success without changing
        // state.
        if (softPersistent && previouslyFired) return true;
        // Without resetAnimationOnStart, an unfinished animation resumes where stopAction paused
        // it, rather than restarting.
        if (animator != null && (resetAnimationOnStart || animator.isFinished())) {
            isFirstFrame = true;
            previouslyFired = true;
            animator.reset();
        }
        isRunning = true;
        return true;
    }

    @Override
    public void stopAction() {
        isRunning = false;
    }

    @Override
    public void onSceneReset() {
        // A persistent portal keeps its animation state, flags and carried nodes across resets.
        if (persistent) return;
        isFirstFrame = true;
        onStartActionableFired = false;
        onFinishActionableFired = false;
        onContactActionableFired = false;
        previouslyFired = false;
        if (nodesOnTop != null) nodesOnTop.clear();
        oneWayOnly = originallyOneWay;
        if (animator != null) {
            animator.reset();
        }
        // Matches the running state chosen in onInit.
        isRunning = isTransformed && autoStart;
    }

    @Override
    public void onSceneChange() {
        stops = node().findByName(listNodeName);
    }

    @Override
    public void draw(Shaper shaper, float[] matrix, SceneNode requestingNode) {
        // When drawing for its own node, a red strip 1.5 high is drawn along the rectangle edge at
        // center.y minus half the height, the edge that onCollisionEnter treats as the top.
        if (requestingNode == node()) {
            if (node().fixtureDef() != null && node().fixtureDef().shapeType == FixtureDefinition.SHAPE_RECTANGLE) {
                ShapeRectangle shape = (ShapeRectangle) node().fixtureDef().shape;
                shaper.color(220, 20, 20, 0.4f);
                shaper.fillRect(
                        shape.center.x,
                        shape.center.y - shape.size.y * 0.5f,
                        shape.size.x,
                        1.5f,
                        node().globalTransform()
                );
            }
        }

        // Green polyline from the platform's position through each stop in order, bright for its
        // own node and faint otherwise.
        if (stops != null && stops.hasChildren()) {
            if (requestingNode == node()) {
                shaper.color(10, 255, 10, 0.8f);
            } else {
                shaper.color(10, 255, 10, 0.1f);
            }

            Vector last = node().globalTransform().p;

            for (SceneNode item : stops.children()) {
                shaper.line(last, item.globalTransform().p);
                last = item.globalTransform().p;
            }

            shaper.draw(matrix);
        }
    }

}
