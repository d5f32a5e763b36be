// Stand-in for Google Play services' Api: a key naming one API (and its options type) that a
// GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api<O> {
}
