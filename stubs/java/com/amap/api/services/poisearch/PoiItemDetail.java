// Stands in for AMap search's PoiItemDetail (com.amap.api.services, not served in the API the app uses): the
// detail of a place, named by OnPoiSearchListener; this stand-in has no detail search, so none is made.
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
