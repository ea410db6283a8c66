// Stand-in for the STLport C++ runtime (libstlport_shared) that EffectActivity loads before
// mylibrary: an empty shared library, since mylibrary uses the system's C++ runtime here.
