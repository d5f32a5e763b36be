package com.talvetra.gamesdk.widget;

/**
 * Marker type for the view the presenter holds; it declares no methods.
 */
interface IFlowView {
}
