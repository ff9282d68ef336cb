/*
 * One method with no arguments and no result, so a step acts only through shared game state.
 */
package com.gartevik.demolisher.actions.steps;

/**
 * One scripted tutorial step; TutorialAction creates it by id and runs it once.
 */
public interface SmeltingStep {
    void run();
}
