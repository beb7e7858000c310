// The Cordova plugins whose JavaScript modules the web UI loads: none (the app's native side is
// reached with cordova.exec).
cordova.define('cordova/plugin_list', function (require, exports, module) {
    module.exports = [];
    module.exports.metadata = {};
});
