// Stand-in for FMOD's low-level C++ API (an audio engine with its sound output; not rebuilt).
// Only what mylibrary calls. It reads 16-bit PCM WAV files. Real-time output sounds nowhere,
// but a playing channel advances with the clock at its frequency and ends or loops as told.
// The non-real-time WAV writer writes the channels' samples, resampled by each channel's
// frequency against the file's rate, as a 16-bit WAV. DSP units keep their parameters and
// leave the samples as they are.
#pragma once

#include <chrono>
#include <cstdio>
#include <map>
#include <vector>

typedef enum {
    FMOD_OK,
    FMOD_ERR_FILE_NOTFOUND,
    FMOD_ERR_FORMAT,
    FMOD_ERR_INVALID_PARAM
} FMOD_RESULT;

typedef unsigned int FMOD_MODE;
#define FMOD_DEFAULT 0x0
#define FMOD_LOOP_OFF 0x1
#define FMOD_LOOP_NORMAL 0x2

typedef unsigned int FMOD_INITFLAGS;
#define FMOD_INIT_NORMAL 0x0

typedef enum {
    FMOD_TIMEUNIT_MS,
    FMOD_TIMEUNIT_PCM
} FMOD_TIMEUNIT;

typedef enum {
    FMOD_OUTPUTTYPE_AUTODETECT,
    FMOD_OUTPUTTYPE_WAVWRITER_NRT
} FMOD_OUTPUTTYPE;

typedef enum {
    FMOD_DSP_TYPE_PITCHSHIFT,
    FMOD_DSP_TYPE_HIGHPASS,
    FMOD_DSP_TYPE_LOWPASS,
    FMOD_DSP_TYPE_ECHO,
    FMOD_DSP_TYPE_FLANGE,
    FMOD_DSP_TYPE_DISTORTION,
    FMOD_DSP_TYPE_TREMOLO,
    FMOD_DSP_TYPE_NORMALIZE,
    FMOD_DSP_TYPE_SFXREVERB,
    FMOD_DSP_TYPE_CHORUS
} FMOD_DSP_TYPE;

namespace FMOD {

class System;
class Channel;
class ChannelGroup;

FMOD_RESULT System_Create(System **system);

class Sound {
public:
    FMOD_RESULT getLength(unsigned int *length, FMOD_TIMEUNIT unit);
    FMOD_RESULT release();

private:
    friend class System;
    friend class Channel;
    std::vector<short> samples;
    int channels = 1;
    int rate = 0;
    unsigned int frames = 0;
};

class DSP {
public:
    FMOD_RESULT setParameterFloat(int index, float value);
    FMOD_RESULT release();

private:
    friend class System;
    FMOD_DSP_TYPE type;
    std::map<int, float> parameters;
};

class Channel {
public:
    FMOD_RESULT setPaused(bool paused);
    FMOD_RESULT setFrequency(float frequency);
    FMOD_RESULT getFrequency(float *frequency);
    FMOD_RESULT setPosition(unsigned int position, FMOD_TIMEUNIT unit);
    FMOD_RESULT setMode(FMOD_MODE mode);
    FMOD_RESULT setLoopPoints(unsigned int start, FMOD_TIMEUNIT startUnit, unsigned int end, FMOD_TIMEUNIT endUnit);
    FMOD_RESULT setLoopCount(int count);
    FMOD_RESULT addDSP(int index, DSP *dsp);
    FMOD_RESULT isPlaying(bool *playing);
    FMOD_RESULT stop();

private:
    friend class System;
    void advance(double frames);
    unsigned int toFrames(unsigned int value, FMOD_TIMEUNIT unit);
    Sound *sound = nullptr;
    double position = 0;
    float frequency = 0;
    bool paused = false;
    bool playing = true;
    FMOD_MODE mode = FMOD_LOOP_OFF;
    unsigned int loopStart = 0, loopEnd = 0;
    int loopCount = -1;
    std::vector<DSP *> dsps;
    std::chrono::steady_clock::time_point lastUpdate;
};

class System {
public:
    FMOD_RESULT setOutput(FMOD_OUTPUTTYPE output);
    FMOD_RESULT init(int maxChannels, FMOD_INITFLAGS flags, void *extraDriverData);
    FMOD_RESULT createSound(const char *path, FMOD_MODE mode, void *exinfo, Sound **sound);
    FMOD_RESULT createDSPByType(FMOD_DSP_TYPE type, DSP **dsp);
    FMOD_RESULT playSound(Sound *sound, ChannelGroup *group, bool paused, Channel **channel);
    FMOD_RESULT update();
    FMOD_RESULT release();

private:
    void mixBlock();
    FMOD_OUTPUTTYPE output = FMOD_OUTPUTTYPE_AUTODETECT;
    std::vector<Channel *> channels;
    FILE *wavFile = nullptr;
    int wavRate = 0, wavChannels = 0;
    unsigned int wavDataSize = 0;
};

}
