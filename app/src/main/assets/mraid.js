/*
 * MRAID 2.0 for the ad SDK's MraidView: the page's side of the bridge. The native side sets the
 * state, sizes, positions and features through the functions below (JavaScriptInjector) and
 * hears the ad's requests as mraid://<command>?url=... navigations.
 */
(function () {
  var state = 'loading', placementType = 'inline', viewable = false, listeners = {}, supports = {};
  var maxSize = {width: 0, height: 0}, screenSize = {width: 0, height: 0}, expandSize = {width: 0, height: 0};
  var currentPosition = {x: 0, y: 0, width: 0, height: 0}, defaultPosition = {x: 0, y: 0, width: 0, height: 0};
  var orientationProperties = {allowOrientationChange: true, forceOrientation: 'none'};

  function fire(event, args) {
    (listeners[event] || []).slice().forEach(function (listener) { listener.apply(null, args || []); });
  }

  function call(command, url) {
    var frame = document.createElement('iframe');
    frame.style.display = 'none';
    frame.src = 'mraid://' + command + (url ? '?url=' + encodeURIComponent(url) : '');
    document.documentElement.appendChild(frame);
    setTimeout(function () { frame.parentNode.removeChild(frame); }, 0);
  }

  var mraid = window.mraid = {
    LogLevelEnum: {DEBUG: 0, INFO: 1, WARNING: 2, ERROR: 3, NONE: 4},
    logLevel: 4,
    getVersion: function () { return '2.0'; },
    getState: function () { return state; },
    getPlacementType: function () { return placementType; },
    isViewable: function () { return viewable; },
    supports: function (feature) { return !!supports[feature]; },
    getMaxSize: function () { return maxSize; },
    getScreenSize: function () { return screenSize; },
    getCurrentPosition: function () { return currentPosition; },
    getDefaultPosition: function () { return defaultPosition; },
    getExpandProperties: function () { return {width: expandSize.width, height: expandSize.height, useCustomClose: false, isModal: true}; },
    getOrientationProperties: function () { return orientationProperties; },
    addEventListener: function (event, listener) { (listeners[event] = listeners[event] || []).push(listener); },
    removeEventListener: function (event, listener) {
      listeners[event] = (listeners[event] || []).filter(function (l) { return listener && l !== listener; });
    },
    open: function (url) { call('open', url); },
    close: function () { call('close'); },
    expand: function (url) { call('expand', url); },
    playVideo: function (url) { call('playVideo', url); },
    createCalendarEvent: function (parameters) { call('createCalendarEvent', JSON.stringify(parameters)); },
    setOrientationProperties: function (properties) {
      orientationProperties = properties;
      call('setOrientationProperties', JSON.stringify(properties));
    },

    // Set by the native side.
    fireReadyEvent: function () { fire('ready'); },
    fireStateChangeEvent: function (newState) {
      if (state !== newState) { state = newState; fire('stateChange', [state]); }
    },
    fireViewableChangeEvent: function (isViewable) {
      if (viewable !== isViewable) { viewable = isViewable; fire('viewableChange', [viewable]); }
    },
    fireErrorEvent: function (message, action) { fire('error', [message, action]); },
    setPlacementType: function (type) { placementType = type; },
    setSupports: function (feature, isSupported) { supports[feature] = isSupported; },
    setMaxSize: function (width, height) { maxSize = {width: width, height: height}; },
    setScreenSize: function (width, height) { screenSize = {width: width, height: height}; },
    setExpandSize: function (width, height) { expandSize = {width: width, height: height}; },
    setCurrentPosition: function (x, y, width, height) {
      currentPosition = {x: x, y: y, width: width, height: height};
      fire('sizeChange', [width, height]);
    },
    setDefaultPosition: function (x, y, width, height) { defaultPosition = {x: x, y: y, width: width, height: height}; }
  };
}());
