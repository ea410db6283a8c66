// EffectActivity's native voice effects: plays a recording through the custom effect's groups
// over FMOD, or renders it to a WAV file, asking EffectActivity for the range and parameters.
#include <jni.h>
#include <unistd.h>

#include <atomic>
#include <cstdarg>
#include <vector>

#include "fmod.hpp"

// the custom effect's groups in customEffectSetup's header order, with the component indices
// of their parameters in their DSP's parameter order; FREQUENCY has no DSP but sets the speed
struct EffectGroup {
    bool hasDSP;
    FMOD_DSP_TYPE type;
    std::vector<int> components;
};

static const EffectGroup EFFECT_GROUPS[] = {
        {false, FMOD_DSP_TYPE_PITCHSHIFT, {41}},
        {true, FMOD_DSP_TYPE_PITCHSHIFT, {0, 1}},
        {true, FMOD_DSP_TYPE_HIGHPASS, {2, 3}},
        {true, FMOD_DSP_TYPE_LOWPASS, {4, 5}},
        {true, FMOD_DSP_TYPE_ECHO, {6, 7, 8, 9}},
        {true, FMOD_DSP_TYPE_FLANGE, {10, 11, 12}},
        {true, FMOD_DSP_TYPE_DISTORTION, {13}},
        {true, FMOD_DSP_TYPE_TREMOLO, {14, 15, 16, 17, 18, 19, 20, 21}},
        {true, FMOD_DSP_TYPE_NORMALIZE, {22, 23, 24}},
        {true, FMOD_DSP_TYPE_SFXREVERB, {25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37}},
        {true, FMOD_DSP_TYPE_CHORUS, {38, 39, 40}},
};
static const int EFFECT_GROUP_COUNT = sizeof(EFFECT_GROUPS) / sizeof(EFFECT_GROUPS[0]);
static const int POLL_MICROSECONDS = 10000;

// every start and stop moves it on, so a play runs only while it is the newest
static std::atomic<int> playGeneration(0);

// EffectActivity's methods that the playing and rendering call
class Activity {
public:
    Activity(JNIEnv *env, jobject activity) : env(env), activity(activity), cls(env->GetObjectClass(activity)) {}

    bool effectActive(int group) { return callBoolean("fmodEffectActive", "(I)Z", group); }

    float propertyValue(int component) { return env->CallFloatMethod(activity, method("fmodGetPropertyValue", "(I)F"), component); }

    bool loopActive() { return callBoolean("fmodSoundLoopActive", "()Z"); }

    float startPercent() { return env->CallFloatMethod(activity, method("fmodGetStartPosition", "()F")); }

    float endPercent() { return env->CallFloatMethod(activity, method("fmodGetEndPosition", "()F")); }

    void call(const char *name) { env->CallVoidMethod(activity, method(name, "()V")); }

    void call(const char *name, int value) { env->CallVoidMethod(activity, method(name, "(I)V"), value); }

private:
    jmethodID method(const char *name, const char *signature) { return env->GetMethodID(cls, name, signature); }

    bool callBoolean(const char *name, const char *signature, ...) {
        va_list args;
        va_start(args, signature);
        jboolean result = env->CallBooleanMethodV(activity, method(name, signature), args);
        va_end(args);
        return result == JNI_TRUE;
    }

    JNIEnv *env;
    jobject activity;
    jclass cls;
};

// the recording on a paused channel over the chosen range, with the active groups' effects
struct Playback {
    FMOD::Sound *sound = nullptr;
    FMOD::Channel *channel = nullptr;
    std::vector<FMOD::DSP *> dsps;
    unsigned int startFrame = 0, endFrame = 0;

    bool open(Activity &activity, FMOD::System *system, const char *path, float sampleRate) {
        if (system->createSound(path, FMOD_DEFAULT, nullptr, &sound) != FMOD_OK)
            return false;
        unsigned int frames;
        sound->getLength(&frames, FMOD_TIMEUNIT_PCM);
        startFrame = (unsigned int) (frames * (double) activity.startPercent() / 100);
        endFrame = (unsigned int) (frames * (double) activity.endPercent() / 100);
        system->playSound(sound, nullptr, true, &channel);
        float frequency = sampleRate;
        for (int group = 0; group < EFFECT_GROUP_COUNT; group++) {
            if (!activity.effectActive(group))
                continue;
            const EffectGroup &effect = EFFECT_GROUPS[group];
            if (!effect.hasDSP) {
                frequency *= activity.propertyValue(effect.components[0]);
                continue;
            }
            FMOD::DSP *dsp;
            system->createDSPByType(effect.type, &dsp);
            for (size_t parameter = 0; parameter < effect.components.size(); parameter++)
                dsp->setParameterFloat((int) parameter, activity.propertyValue(effect.components[parameter]));
            channel->addDSP((int) dsps.size(), dsp);
            dsps.push_back(dsp);
        }
        channel->setFrequency(frequency);
        channel->setMode(FMOD_LOOP_NORMAL);
        channel->setLoopPoints(startFrame, FMOD_TIMEUNIT_PCM, endFrame > 0 ? endFrame - 1 : 0, FMOD_TIMEUNIT_PCM);
        channel->setPosition(startFrame, FMOD_TIMEUNIT_PCM);
        return true;
    }

    // how long the range plays at the channel's frequency
    int durationMs() {
        float frequency;
        channel->getFrequency(&frequency);
        return (int) ((endFrame > startFrame ? endFrame - startFrame : 0) * 1000.0 / frequency);
    }

    void close() {
        if (channel)
            channel->stop();
        for (FMOD::DSP *dsp : dsps)
            dsp->release();
        if (sound)
            sound->release();
    }
};

extern "C" {

JNIEXPORT void JNICALL
Java_com_solmerel_voice_nw_EffectActivity_fmodStartPlay(JNIEnv *env, jobject thiz, jstring path, jfloat sampleRate) {
    int generation = ++playGeneration;
    Activity activity(env, thiz);
    const char *soundPath = env->GetStringUTFChars(path, nullptr);
    FMOD::System *system;
    FMOD::System_Create(&system);
    system->init(32, FMOD_INIT_NORMAL, nullptr);
    Playback playback;
    if (playback.open(activity, system, soundPath, sampleRate)) {
        playback.channel->setLoopCount(activity.loopActive() ? -1 : 0);
        playback.channel->setPaused(false);
        int duration = playback.durationMs();
        activity.call("fmodSoundStarted", duration);
        bool playing = true;
        while (playing && generation == playGeneration) {
            usleep(POLL_MICROSECONDS);
            playback.channel->setLoopCount(activity.loopActive() ? -1 : 0);
            system->update();
            playback.channel->isPlaying(&playing);
            if (playback.durationMs() != duration) {
                duration = playback.durationMs();
                activity.call("fmodSoundDurationUpdated", duration);
            }
        }
    }
    playback.close();
    system->release();
    env->ReleaseStringUTFChars(path, soundPath);
    activity.call("fmodSoundStoped");
}

JNIEXPORT void JNICALL
Java_com_solmerel_voice_nw_EffectActivity_fmodStopPlay(JNIEnv *env, jobject thiz) {
    ++playGeneration;
}

JNIEXPORT void JNICALL
Java_com_solmerel_voice_nw_EffectActivity_fmodSaveEffect(JNIEnv *env, jobject thiz, jstring path, jstring extPath, jfloat sampleRate) {
    Activity activity(env, thiz);
    activity.call("fmodCallLoading");
    const char *soundPath = env->GetStringUTFChars(path, nullptr);
    const char *wavPath = env->GetStringUTFChars(extPath, nullptr);
    FMOD::System *system;
    FMOD::System_Create(&system);
    system->setOutput(FMOD_OUTPUTTYPE_WAVWRITER_NRT);
    Playback playback;
    if (system->init(32, FMOD_INIT_NORMAL, (void *) wavPath) == FMOD_OK
        && playback.open(activity, system, soundPath, sampleRate)) {
        playback.channel->setLoopCount(0);
        playback.channel->setPaused(false);
        bool playing = true;
        while (playing) {
            system->update();
            playback.channel->isPlaying(&playing);
        }
    }
    playback.close();
    system->release();
    env->ReleaseStringUTFChars(path, soundPath);
    env->ReleaseStringUTFChars(extPath, wavPath);
    activity.call("fmodFinishSaveing");
}

}
