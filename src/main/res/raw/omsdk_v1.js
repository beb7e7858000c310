// Stand-in for the OM SDK service script (the Open Measurement SDK is not had here): the ad
// SDK's OM sessions are the stand-ins in stubs/vast, which do not run it.
var omidService = { version: "stand-in" };
