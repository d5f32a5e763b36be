package com.talvetra.gamesdk.widget;

/**
 * The view the presenter holds; the presenter calls hideToEdge when the idle timer runs out.
 */
interface IFlowView {
    void hideToEdge();
}
