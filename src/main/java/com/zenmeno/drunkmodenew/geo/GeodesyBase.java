package com.zenmeno.drunkmodenew.geo;

/**
 * Base class for {@link Geodesy}.
 */
class GeodesyBase {
}
