/*
 * Works out which view the camera is in and turns swipes and elevator-button messages into camera
 * moves between those views. The views are the crossroad at height 100, floors and rooftop above
 * it, and underground segments and the mine below it. onMessage passes swipes to handleSwipe,
 * which picks a floor, segment, rooftop, surface or mine target; every move ends in moveCameraTo
 * and CameraSystem's slide. When CameraSystem reports CAMERA_MOVE_COMPLETE, refreshMode derives
 * the mode from the camera height and selection messages follow. Holding an elevator button sets
 * swipeDirection so update drives the camera each frame, and finishSwipe settles on a stop when
 * the button is released; mode, floor and segment are shared by all these paths.
 */
package com.gartevik.demolisher.camera;

import com.badlogic.ashley.core.EntitySystem;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.logic.MineLogic;
import com.gartevik.demolisher.logic.building.BuildingManager;
import com.gartevik.demolisher.logic.building.scripts.BuildingScript;
import com.gartevik.demolisher.logic.building.scripts.TopgroundBuildingScript;

public class CameraModeSystem extends EntitySystem implements MessageObserver {
    /**
     * The view settled after the last completed move or snap; handleSwipe and finishSwipe branch
     * on it.
     */
    private ViewMode mode = ViewMode.CROSSROAD;
    /**
     * Matches mode after each setMode, but during an underground elevator ride update moves it
     * through the zones the camera passes.
     */
    private ViewMode flyOverMode = ViewMode.CROSSROAD;
    /**
     * Underground stop index; resolveMode sets it to -1 at the crossroad, and diveToMine sets it
     * one past the mine's current segment.
     */
    private int segment = -1;
    /**
     * Index into the manager's topground scripts; moveToFloor accepts only 1 to count-1, and
     * moveToRooftop sets it to count-1.
     */
    private int floor = 0;
    private MainGame game;
    /**
     * Zero when no elevator ride is running, otherwise the button index (scrollUp passes 1,
     * scrollDown -1); update multiplies the ride speed by it.
     */
    private int swipeDirection = 0;
    /**
     * Seconds since the elevator button was pressed; finishSwipe treats anything under 0.2 s as a
     * tap.
     */
    private float elapsed = 0;
    /**
     * Grows by 500 per second of ride and is added to the base speed, so long rides accelerate.
     */
    private float travelDistance = 0;
    private boolean inputEnabled = true;
    private boolean paused = false;
    /**
     * Blocks swipes while startDigging's camera animation runs; cleared on CAMERA_MOVE_COMPLETE.
     */
    private boolean digging = false;


    public CameraModeSystem(MainGame game) {
        this.game = game;
        // Registering here means onMessage receives every name listed by getMessages from
        // construction on.
        MessageDispatcher.register(this);
    }

    @Override
    public String[] getMessages() {
        return new String[]{"INPUT_SWIPE", "CAMERA_MOVE_COMPLETE", "ELEVATOR_BUTTON_PRESSED", "ELEVATOR_BUTTON_STOP", "BLOCK_DESTROYED", "SEGMENT_CLEARED","BUILDING_CREATED"};
    }

    @Override
    public void onMessage(final String message, Object payload) {

        // Captured before the refresh below, so the rooftop messages are sent only when this move
        // changed the mode.
        ViewMode prevMode = mode;

        // This refresh runs before the paused check, so the mode tracks the camera even while
        // paused; only the selection messages below are skipped.
        if(message.equals("CAMERA_MOVE_COMPLETE")){
            digging = false;
            refreshMode();
        }

        if(paused) return;

        if (message.equals("INPUT_SWIPE")) {
            // With input disabled the swipe is dropped before gameData records it.
            if(!inputEnabled) return;
            game.gameData.onSwipeInput();
            int direction = (Integer) payload;
            handleSwipe(direction);
        }

        if(message.equals("CAMERA_MOVE_COMPLETE")){
            if(mode==ViewMode.UNDERGROUND){
                BuildingManager buildingManager = getEngine().getSystem(BuildingManager.class);
                // Arriving at an underground stop selects its building, or reports the segment as
                // empty when no building occupies it.
                if(!buildingManager.isFloorFree(segment)){
                    BuildingScript script = buildingManager.getUndergroundScript(segment);
                    MessageDispatcher.dispatch("BUILDING_SELECTED",script);
                }
                else{
                    MessageDispatcher.sendEmpty("EMPTY_SEGMENT_SELECTED");
                }
            }
            if(mode==ViewMode.BUILDINGS){
                MessageDispatcher.dispatch("FLOOR_SELECTED",getEngine().getSystem(BuildingManager.class).getTopgroundScript(floor));
            }
            if(mode==prevMode) return;
            if(mode==ViewMode.ROOFTOP) {
                MessageDispatcher.dispatch("MODE_TARGETED", ViewMode.ROOFTOP);
                MessageDispatcher.sendEmpty("ROOFTOP_MODE_CHANGED");
            }

        }

        if(message.equals("ELEVATOR_BUTTON_PRESSED")){
            game.gameData.onElevatorInput();
            onElevatorButton((Integer)payload);
        }

        if(message.equals("ELEVATOR_BUTTON_STOP")){
            game.gameData.onElevatorInput();

            // Releasing the button ends the ride; finishSwipe picks the stop to settle on.
            finishSwipe();
        }

        if(message.equals("BLOCK_DESTROYED")){
            // While over the mine, each destroyed block re-aims the camera at the new mine height.
            if(flyOverMode==ViewMode.MINE) startDigging();
        }

        if(message.equals("SEGMENT_CLEARED")){
            // Only the counter advances here; the camera does not move.
            segment++;
        }

        if(message.equals("BUILDING_CREATED")){
            BuildingScript script = (BuildingScript) payload;
            // A new surface building seen from the rooftop makes the camera step down into the
            // floors, to the new script's index in the manager.
            if(script instanceof TopgroundBuildingScript){
                if(mode==ViewMode.ROOFTOP){
                    MessageDispatcher.dispatch("MODE_TARGETED",ViewMode.BUILDINGS);
                    setMode(ViewMode.BUILDINGS);
                    floor++;
                    moveToFloor(game.sceneLoader.getSystem(BuildingManager.class).indexOf((TopgroundBuildingScript) script));
                }
            }
        }


    }

    @Override
    public MessageMode[] getModes() {
        return null;
    }

    public void refreshMode() {
        setMode(resolveMode());
    }

    /**
     * Picks the mode from the camera height. Exactly 100 is the crossroad, and this call also
     * resets segment to -1 there. Above 100 the top building decides between BUILDINGS and
     * ROOFTOP. Below 100 the camera is in MINE when at or under getMineHeight and UNDERGROUND
     * otherwise. For example, with the current block at y -2000 of normal type the mine height is
     * -1860, so y -1900 gives MINE and y -1000 gives UNDERGROUND.
     */
    public ViewMode resolveMode(){
        ViewMode newMode = ViewMode.CROSSROAD;
        if (getCameraSystem().getCameraPosition().y == 100) {
            segment = -1;
            newMode = ViewMode.CROSSROAD;
        } else if (getCameraSystem().getCameraPosition().y > 100) {
            BuildingManager buildingManager = getEngine().getSystem(BuildingManager.class);
            BuildingScript script = buildingManager.getTopgroundScript(buildingManager.getTopgroundCount() - 1);
            // Up to half the top building's height above its getBuildingY value counts as
            // BUILDINGS; anything higher is ROOFTOP unless the manager is repositioning.
            if (getCameraSystem().getCameraPosition().y <= script.getBuildingY() + script.getBuildHeight() / 2) {
                newMode = ViewMode.BUILDINGS;
            } else {
                if (buildingManager.isRepositioning()) {
                    newMode = ViewMode.BUILDINGS;
                } else {
                    newMode = ViewMode.ROOFTOP;
                }
            }
        } else if (getCameraSystem().getCameraPosition().y < 100) {
            float  mineHeight = getMineHeight();

            if (getCameraSystem().getCameraPosition().y <= mineHeight) {
                newMode = ViewMode.MINE;

            } else {
                newMode = ViewMode.UNDERGROUND;

            }
        }

        return newMode;
    }

    private CameraSystem getCameraSystem() {
        return getEngine().getSystem(CameraSystem.class);
    }

    /**
     * MODE_CHANGED goes out only on an actual change, and flyOverMode is reset to the settled mode
     * either way.
     */
    public void setMode(ViewMode mode) {
        if (this.mode != mode) {
            MessageDispatcher.dispatch("MODE_CHANGED", mode);
        }
        this.mode = mode;
        this.flyOverMode = mode;
        if (mode == ViewMode.CROSSROAD) {
        }
        if (mode == ViewMode.UNDERGROUND) {
        }
    }

    /**
     * Direction 0 heads down and 1 heads up; other values do nothing. Swipes are ignored while a
     * dig animation runs.
     */
    private void handleSwipe(int direction) {
        if(digging) return;

        if (mode == ViewMode.CROSSROAD) {
            if (direction == 0) {
                // Underground stops are segments 0 to the mine's current segment minus one; with
                // no such stop the camera dives straight to the mine.
                if (1 > game.getGameScreen().getMine().getCurrentSegment()) {
                    moveToGround();
                } else {
                    moveToBuildingSegment(0);
                }
            }
            if (direction == 1) {
                // moveToFloor needs floor < count, so with one or no topground script there is no
                // floor 1 and the camera goes to the rooftop.
                if(getEngine().getSystem(BuildingManager.class).getTopgroundCount()<=1){
                    moveToRooftop();
                }
                else {
                    moveToFloor(1);
                }
            }
        } else if (mode == ViewMode.UNDERGROUND) {
            if (direction == 0) {
                // Past the deepest stop the next move down is the dive into the mine.
                if (segment + 1 >= game.getGameScreen().getMine().getCurrentSegment()) {
                    moveToGround();
                } else {
                    moveToBuildingSegment(segment + 1);
                }
            }
            if (direction == 1) {
                if (segment - 1 < 0) {
                    moveToSurface(0.2f);
                } else {
                    moveToBuildingSegment(segment - 1);
                }
            }
        }
        else {
            if(mode == ViewMode.BUILDINGS) {
                if (direction == 0) {
                    // Floor 0 is never a stop (moveToFloor rejects it), so going down from floor 1
                    // returns to the crossroad.
                    if(floor-1<1){
                        moveToSurface(0.1f);
                        return;
                    }else {
                        moveToFloor(floor - 1);
                    }
                }
                if (direction == 1) {
                    BuildingManager buildingManager = getEngine().getSystem(BuildingManager.class);
                    if(floor+1>=buildingManager.getTopgroundCount()){
                        moveToRooftop();
                        return;
                    }
                    else {
                        moveToFloor(floor + 1);
                    }

                }

            }

            if(mode == ViewMode.MINE){
                if(direction==1){
                    // The local shadows the field; the stop just above the mine is the mine's
                    // current segment minus one.
                    int segment = game.getGameScreen().getMine().getCurrentSegment();
                    if(segment < 1){
                        moveToSurface(0.1f);
                        return;
                    }
                    MessageDispatcher.dispatch("MODE_TARGETED",ViewMode.UNDERGROUND);
                    moveToBuildingSegment(segment-1);
                }
            }

            if(mode == ViewMode.ROOFTOP){
                if(direction==0){
                    if(getEngine().getSystem(BuildingManager.class).getTopgroundCount()<=1){
                        moveToSurface(0.2f);
                    }
                    else {
                        MessageDispatcher.dispatch("MODE_TARGETED",ViewMode.BUILDINGS);
                        // floor still holds count-1 from moveToRooftop, so this lands on the top
                        // floor.
                        moveToFloor(floor);
                    }

                }
            }
        }
    }

    /**
     * SEGMENT_CHANGED is dispatched only when the value differs.
     */
    private void setSegment(int segment) {
        if (segment != this.segment) {
            MessageDispatcher.dispatch("SEGMENT_CHANGED", segment);
        }
        this.segment = segment;
    }

    private void setFloor(int floor) {
        this.floor = floor;

    }

    /**
     * Waits 0.2 s, then glides for 0.3 s to the new mine height; digging stays true until that
     * move completes.
     */
    public void startDigging() {

        float mineHeight = getMineHeight();
        digging = true;
        getCameraSystem().animateTo(mineHeight,0.3f,0.2f);
    }

    /**
     * The duration works out to the distance divided by 800, clamped to 0.2 to 1 s, because
     * diveToMine divides the same distance by passedDistance/speed. A 400-unit gap takes 0.5 s,
     * 2000 takes 1 s, and 100 takes 0.2 s.
     */
    public void moveToMineLevel() {
        float mineHeight = getMineHeight();
        float passedDistance = Math.abs(getCameraSystem().getCameraPosition().y-mineHeight);
        float speed = (passedDistance*1f/(10*80));
        if(speed>1) speed = 1;
        if(speed<0.2f) speed = 0.2f;
        diveToMine(passedDistance/speed );
        MessageDispatcher.sendEmpty("MOOVE_TO_MINE");
    }

    public void moveToSurface(float v) {
        moveCameraTo(100f, v);
    }

    /**
     * Moves at 2800 units per second, so a 1400-unit drop takes 0.5 s.
     */
    public void moveToGround() {
        diveToMine(2800f);
    }

    /**
     * The camera stops 140 units above the current block, 260 for BOSS blocks and 200 for
     * CORRUPTED ones.
     */
    public float getMineHeight() {
        float mineHeight = game.getGameScreen().getMine().getCurrentBlockY() + 140;
        if (game.getGameScreen().getMine().getCurrentBlockType().equals(MineLogic.BlockType.BOSS)) {
            mineHeight = game.getGameScreen().getMine().getCurrentBlockY() + 260;
        } else {
            if (game.getGameScreen().getMine().getCurrentBlockType().equals(MineLogic.BlockType.CORRUPTED)) {
                mineHeight = game.getGameScreen().getMine().getCurrentBlockY() + 200;
            }
        }
        return mineHeight;
    }

    /**
     * The argument is a rate in units per second; the slide time is the distance divided by it.
     * The HUD distance buttons are hidden here and shown again by moveToBuildingSegment.
     */
    public void diveToMine(float speed) {
        segment = game.getGameScreen().getMine().getCurrentSegment() + 1;

        MessageDispatcher.dispatch("MODE_TARGETED", ViewMode.MINE);

        float mineHeight = getMineHeight();
        float distance = getCameraSystem().getCameraPosition().y-mineHeight;

        moveCameraTo(mineHeight, Math.abs(distance)/speed);

        game.getGameScreen().hud.distanceScript.hideButtons();

    }



    /**
     * Only the targeted messages are sent here; the selected messages follow from onMessage when
     * CAMERA_MOVE_COMPLETE arrives.
     */
    public void moveToSegment(final int segment, float time) {
        BuildingManager buildingManager = getEngine().getSystem(BuildingManager.class);
        if(!buildingManager.isFloorFree(segment)){
            MessageDispatcher.dispatch("BUILDING_TARGETED", buildingManager.getUndergroundScript(segment));
        }
        else {
            MessageDispatcher.dispatch("EMPTY_SEGMENT_TARGETED", segment);
        }
        setSegment(segment);
        moveCameraTo(MineLogic.getRowY(segment), time);
    }

    /**
     * snapToHeight runs no animation and sends no CAMERA_MOVE_COMPLETE, so this method refreshes
     * the mode itself and sends the selection messages at once.
     */
    public void jumpToSegment(final int segment) {
        setSegment(segment);

        float yy = MineLogic.getRowY(segment);
        getCameraSystem().snapToHeight(yy);
        refreshMode();

        BuildingManager buildingManager = getEngine().getSystem(BuildingManager.class);
        if(!buildingManager.isFloorFree(segment)){
            MessageDispatcher.dispatch("BUILDING_TARGETED", buildingManager.getUndergroundScript(segment));
            MessageDispatcher.dispatch("BUILDING_SELECTED", buildingManager.getUndergroundScript(segment));
        }
        else {
            MessageDispatcher.dispatch("EMPTY_SEGMENT_TARGETED", segment);
            MessageDispatcher.dispatch("EMPTY_SEGMENT_SELECTED", segment);
        }

    }

    public void moveToBuildingSegment(final int segment) {
        moveToSegment(segment, 0.15f);
        game.getGameScreen().hud.distanceScript.showButtons();
    }

    /**
     * The target is the top of the last building, above the half-height line resolveMode uses, so
     * the landing resolves to ROOFTOP unless the manager is repositioning.
     */
    public void moveToRooftop() {
        MessageDispatcher.dispatch("MODE_TARGETED",ViewMode.ROOFTOP);
        MessageDispatcher.sendEmpty("ROOFTOP_MODE_TARGETED");

        BuildingManager buildingManager = getEngine().getSystem(BuildingManager.class);
        int slotIndex = buildingManager.getTopgroundCount() - 1;


        BuildingScript script = buildingManager.getTopgroundScript(slotIndex);
        float rooftopHeight = script.getBuildingY()+script.getBuildHeight();
        moveCameraTo(rooftopHeight, 0.15f);
        setFloor(slotIndex);


    }



    /**
     * Out-of-range floors (0, negative, or count and above) are ignored with no move or message;
     * accepted floors are approached 20 units below their slot position.
     */
    public void moveToFloor(final int floor) {
        BuildingManager buildingManager = getEngine().getSystem(BuildingManager.class);
        int num = buildingManager.getTopgroundCount() - 1;



        if (floor > 0 && floor < num + 1) {
            MessageDispatcher.dispatch("FLOOR_TARGETED", getEngine().getSystem(BuildingManager.class).getTopgroundScript(floor));
            MessageDispatcher.dispatch("FLOOR_CHANGED", floor);
            setFloor(floor);

            moveCameraTo(buildingManager.getSlotPosition(floor) + -20, 0.1f);
        }

    }

    public float getRooftopHeight(TopgroundBuildingScript script){
        return script.getBuildingY() + script.getBuildHeight()/2+ -20;
    }

    /**
     * Height 100 is the crossroad, so that mode is announced before the slide starts.
     */
    public void moveCameraTo(float height, float time) {
        if (height == 100) {
            MessageDispatcher.dispatch("MODE_TARGETED", ViewMode.CROSSROAD);
        }

        getCameraSystem().slideTo(height, time);
    }

    /**
     * Runs the elevator ride while swipeDirection is nonzero. Speed is the base speed plus
     * travelDistance. For example, 0.5 s into an open underground shaft travelDistance is 250, so
     * the camera moves at 2550 units per second. Floors, and shafts whose next segment holds a
     * building, stay at a flat 1500 with no acceleration.
     */
    @Override
    public void update(float deltaTime) {
        final int DIG_SPEED = 1500;
        final int ELEVATOR_SPEED = 2300;
        final int ACCELERATION = 500;

        if (paused) return;
        if (swipeDirection == 0) return;



        elapsed += deltaTime;
        travelDistance += deltaTime * ACCELERATION;
        int targetSpeed = DIG_SPEED;

        if (mode == ViewMode.UNDERGROUND) {
            int currentSegment = game.getGameScreen().getMine().getSegmentAt(getCameraSystem().getCameraPosition().y);
            BuildingManager buildingManager = getEngine().getSystem(BuildingManager.class);
            if(!buildingManager.isFloorFree(currentSegment+1)){
                travelDistance = 0;
                targetSpeed = DIG_SPEED;

            }
            else {
                targetSpeed = ELEVATOR_SPEED;
            }
        } else {
            targetSpeed = ELEVATOR_SPEED;
        }

        if (mode == ViewMode.BUILDINGS) {
            travelDistance = 0;
            targetSpeed = DIG_SPEED;
        }
        float speed = targetSpeed + travelDistance;
        float prevY = getCameraSystem().getCameraPosition().y;
        // The camera is written directly; onElevatorButton stopped CameraSystem's glide so the two
        // do not fight.
        getCameraSystem().getCameraPosition().y += speed * (swipeDirection * deltaTime);



        // Rising past 100 from the mine pins the camera at the crossroad and ends the ride;
        // setTargetY(100) makes the resumed glide hold it there.
        if (mode.equals(ViewMode.MINE)) {
            if (prevY < 100 && getCameraSystem().getCameraPosition().y > 100) {
                getCameraSystem().getCameraPosition().y = 100;
                refreshMode();
                MessageDispatcher.dispatch("MODE_TARGETED", mode);

                swipeDirection = 0;
                travelDistance = 0;
                getCameraSystem().startScrolling();
                getCameraSystem().setTargetY(100);


            }
        }

        if (mode.equals(ViewMode.UNDERGROUND)) {

            if (prevY < 100 && getCameraSystem().getCameraPosition().y > 100) {
                getCameraSystem().getCameraPosition().y = 100;
                refreshMode();
                MessageDispatcher.dispatch("MODE_TARGETED", mode);

                swipeDirection = 0;
                travelDistance = 0;
                getCameraSystem().startScrolling();
                getCameraSystem().setTargetY(100);
                moveToSurface(0.15f);
            }

            // Going down past the deepest stop hands the ride over to the dive into the mine.
            int segment = game.getGameScreen().getMine().getSegmentAt(getCameraSystem().getCameraPosition().y);
            if (segment >= game.getGameScreen().getMine().getCurrentSegment() && swipeDirection < 0) {
                refreshMode();

                swipeDirection = 0;
                travelDistance = 0;
                getCameraSystem().startScrolling();
                moveToGround();
            }

            if (segment < game.getGameScreen().getMine().getCurrentSegment() && swipeDirection > 0 && mode == ViewMode.MINE) {
                setMode(ViewMode.UNDERGROUND);
            }

            // As the ride crosses into another zone, MODE_FLY_OVER reports the zone being left.
            ViewMode newMode = resolveMode();
            if(!flyOverMode.equals(newMode)){
                MessageDispatcher.dispatch("MODE_FLY_OVER",flyOverMode);
                flyOverMode = newMode;
            }
        }

        if (mode.equals(ViewMode.BUILDINGS) || mode.equals(ViewMode.ROOFTOP)) {
            BuildingManager buildingManager = getEngine().getSystem(BuildingManager.class);
            int slotIndex = getEngine().getSystem(BuildingManager.class).getTopgroundCount() - 1;
            BuildingScript script = getEngine().getSystem(BuildingManager.class).getTopgroundScript(slotIndex);

            // Falling below 100 from above pins the camera at the crossroad; rising past the top
            // building's roof hands over to moveToRooftop.
            if (prevY > 0 && getCameraSystem().getCameraPosition().y < 100) {
                getCameraSystem().getCameraPosition().y = 100;
                refreshMode();
                MessageDispatcher.dispatch("MODE_TARGETED", mode);
                swipeDirection = 0;
                travelDistance = 0;
                getCameraSystem().startScrolling();
                getCameraSystem().setTargetY(0);
                moveToSurface(0.15f);
            } else {
                if (getCameraSystem().getCameraPosition().y > script.getBuildingY() + script.getBuildHeight()) {
                    refreshMode();
                    swipeDirection = 0;
                    travelDistance = 0;
                    getCameraSystem().startScrolling();
                    moveToRooftop();
                }
            }

        }


    }

    /**
     * In the floors or on the rooftop, a downward press from floor 1 or lower goes to the
     * crossroad instead of riding. Elsewhere, a downward press is ignored while segment lies past
     * the mine's current segment, as after diveToMine. Otherwise the glide stops and the ride
     * starts with elapsed reset.
     */
    public void onElevatorButton(int index){
        if(mode == ViewMode.BUILDINGS || mode == ViewMode.ROOFTOP){
            BuildingManager buildingManager = getEngine().getSystem(BuildingManager.class);
            if(index <= 0 || floor < buildingManager.getTopgroundCount()) {
                if(index < 0) {
                    if(floor-1<1){
                        moveToSurface(0.2f);
                        return;
                    }
                }
            }
        }
        else {
            if(index < 0 && segment > game.getGameScreen().getMine().getCurrentSegment()) return;
        }

        getCameraSystem().stopScrolling();
        swipeDirection = index;
        elapsed  = 0;
    }

    /**
     * Does nothing without a ride. A tap (under 0.2 s) steps one stop in the ride direction, while
     * a longer hold settles on the floor or segment under the camera. For example, in segment 3 a
     * quick upward tap lands on segment 2.
     */
    public void finishSwipe(){
        if(swipeDirection==0) return;

        travelDistance = 0;
        if(mode==ViewMode.BUILDINGS){
            BuildingManager buildingManager = getEngine().getSystem(BuildingManager.class);
            int floor = game.getGameScreen().getBuildingLayout().getFloorAt(getCameraSystem().getCameraPosition().y);

            // A step that would reach or pass the building count goes to the rooftop instead.
            if(this.floor+swipeDirection>=buildingManager.getTopgroundCount()){
                moveToRooftop();
            }else {
                if(elapsed<0.2f){

                    moveToFloor(this.floor + swipeDirection);
                }
                else {
                    moveToFloor(floor);
                }
            }
        }
        else if(mode==ViewMode.ROOFTOP){
            BuildingManager buildingManager = getEngine().getSystem(BuildingManager.class);
            int floor = game.getGameScreen().getBuildingLayout().getFloorAt(getCameraSystem().getCameraPosition().y);

            // An upward release on the rooftop returns at once; a tap goes back to the stored
            // floor.
            if(this.floor+swipeDirection>=buildingManager.getTopgroundCount()){
                return;
            }else {
                if(elapsed<0.2f){

                    moveToFloor(this.floor);
                }
                else {
                    moveToFloor(floor);
                }
            }
        }
        else {
            int finalSegment = game.getGameScreen().getMine().getSegmentAt(getCameraSystem().getCameraPosition().y);
            if (elapsed < 0.2f) {
                if (mode == ViewMode.MINE) {
                    if (swipeDirection > 0) {
                        // In the mine only upward taps step, since going further down is not a
                        // stop.
                        finalSegment -= swipeDirection;
                    }
                } else {
                    finalSegment -= swipeDirection;
                }

            }
            // Above segment 0 is the surface, and at or past the mine's current segment going down
            // is the mine.
            if (finalSegment < 0) {
                moveToSurface(0.2f);
            } else {
                if (finalSegment >= game.getGameScreen().getMine().getCurrentSegment() && swipeDirection < 0) {
                    moveToGround();
                } else {
                    if(!mode.equals(ViewMode.UNDERGROUND)){
                        MessageDispatcher.dispatch("MODE_TARGETED", ViewMode.UNDERGROUND);
                    }
                    moveToBuildingSegment(finalSegment);
                }
            }
        }
        // The ride ends and CameraSystem's glide resumes.
        swipeDirection = 0;
        getCameraSystem().startScrolling();
    }


    /**
     * resolveMode produces CROSSROAD, BUILDINGS, ROOFTOP, UNDERGROUND or MINE.
     */
    public enum ViewMode {
        CROSSROAD, BUILDINGS, UNDERGROUND, MINE, modeLeft,ROOFTOP
    }

    public ViewMode getMode(){
        return mode;
    }

    public int getFloor() {
        return floor;
    }

    public int getSegment(){
        return segment;
    }

    public void enableInput(){
        inputEnabled = true;
    }

    public void disableInput(){
        inputEnabled = false;
    }

    public void pause(){
        paused = true;
    }

    public void resume(){
        paused = false;
    }

    /**
     * Hides the HUD's electricity panel.
     */
    public void hideElectricity() {
        game.getGameScreen().hud.electricityScript.hide();
    }

    public ViewMode getFlyOverMode() {
        return flyOverMode;
    }

    /**
     * Moves the camera to a segment without selecting it, so no target messages are sent.
     */
    public void scrollToSegment(int segment) {
        moveCameraTo(MineLogic.getRowY(segment), 0.3f);
    }

    /**
     * Pressing and releasing in one call leaves elapsed at 0, so finishSwipe treats it as a tap:
     * one step up.
     */
    public void scrollUp() {
        onElevatorButton(1);
        finishSwipe();
    }

    public void scrollDown() {
        onElevatorButton(-1);
        finishSwipe();
    }

    /**
     * Takes the camera to that height (100 is the crossroad, where every later start begins).
     */
    public void setOffset(int offset) {
        moveCameraTo(offset, 1f);
    }
}
