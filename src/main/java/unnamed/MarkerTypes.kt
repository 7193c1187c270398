package unnamed

// The putts dialog's names for the round-map markers.
typealias EditShotTouchMarker = ShotMarker
typealias ShotMarkerBase = MarkerPainter
typealias BinTouchMarker = DeleteMarker
typealias ZoomTouchMarker = ZoomMarker
