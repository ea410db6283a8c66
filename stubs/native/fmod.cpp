// Stand-in for FMOD's low-level engine (see fmod.hpp): plays nowhere in real time, keeps the
// timing, range and frequency of its channels, and renders them to a WAV file when asked.
#include "fmod.hpp"

#include <cstring>

namespace FMOD {

static const int MIX_BLOCK_FRAMES = 1024;
static const int WAV_HEADER_SIZE = 44;

static void putLE(unsigned char *at, unsigned int value, int bytes) {
    for (int i = 0; i < bytes; i++)
        at[i] = (unsigned char) (value >> (8 * i));
}

static unsigned int getLE(const unsigned char *at, int bytes) {
    unsigned int value = 0;
    for (int i = 0; i < bytes; i++)
        value |= (unsigned int) at[i] << (8 * i);
    return value;
}

static void writeWavHeader(FILE *file, int rate, int channels, unsigned int dataSize) {
    unsigned char header[WAV_HEADER_SIZE];
    memcpy(header, "RIFF", 4);
    putLE(header + 4, 36 + dataSize, 4);
    memcpy(header + 8, "WAVEfmt ", 8);
    putLE(header + 16, 16, 4);
    putLE(header + 20, 1, 2);
    putLE(header + 22, channels, 2);
    putLE(header + 24, rate, 4);
    putLE(header + 28, rate * channels * 2, 4);
    putLE(header + 32, channels * 2, 2);
    putLE(header + 34, 16, 2);
    memcpy(header + 36, "data", 4);
    putLE(header + 40, dataSize, 4);
    fseek(file, 0, SEEK_SET);
    fwrite(header, 1, WAV_HEADER_SIZE, file);
}

FMOD_RESULT System_Create(System **system) {
    *system = new System();
    return FMOD_OK;
}

// ---- Sound

FMOD_RESULT Sound::getLength(unsigned int *length, FMOD_TIMEUNIT unit) {
    *length = unit == FMOD_TIMEUNIT_PCM ? frames : (unsigned int) ((unsigned long long) frames * 1000 / rate);
    return FMOD_OK;
}

FMOD_RESULT Sound::release() {
    delete this;
    return FMOD_OK;
}

// ---- DSP

FMOD_RESULT DSP::setParameterFloat(int index, float value) {
    parameters[index] = value;
    return FMOD_OK;
}

FMOD_RESULT DSP::release() {
    delete this;
    return FMOD_OK;
}

// ---- Channel

unsigned int Channel::toFrames(unsigned int value, FMOD_TIMEUNIT unit) {
    return unit == FMOD_TIMEUNIT_PCM ? value : (unsigned int) ((unsigned long long) value * sound->rate / 1000);
}

FMOD_RESULT Channel::setPaused(bool paused) {
    this->paused = paused;
    lastUpdate = std::chrono::steady_clock::now();
    return FMOD_OK;
}

FMOD_RESULT Channel::setFrequency(float frequency) {
    if (frequency <= 0)
        return FMOD_ERR_INVALID_PARAM;
    this->frequency = frequency;
    return FMOD_OK;
}

FMOD_RESULT Channel::getFrequency(float *frequency) {
    *frequency = this->frequency;
    return FMOD_OK;
}

FMOD_RESULT Channel::setPosition(unsigned int position, FMOD_TIMEUNIT unit) {
    this->position = toFrames(position, unit);
    return FMOD_OK;
}

FMOD_RESULT Channel::setMode(FMOD_MODE mode) {
    this->mode = mode;
    return FMOD_OK;
}

FMOD_RESULT Channel::setLoopPoints(unsigned int start, FMOD_TIMEUNIT startUnit, unsigned int end, FMOD_TIMEUNIT endUnit) {
    loopStart = toFrames(start, startUnit);
    loopEnd = toFrames(end, endUnit);
    return FMOD_OK;
}

FMOD_RESULT Channel::setLoopCount(int count) {
    loopCount = count;
    return FMOD_OK;
}

FMOD_RESULT Channel::addDSP(int index, DSP *dsp) {
    dsps.insert(dsps.begin() + (index < (int) dsps.size() ? index : dsps.size()), dsp);
    return FMOD_OK;
}

FMOD_RESULT Channel::isPlaying(bool *playing) {
    *playing = this->playing;
    return FMOD_OK;
}

FMOD_RESULT Channel::stop() {
    playing = false;
    return FMOD_OK;
}

// moves the play position on by that many frames of the sound, looping or ending as told
void Channel::advance(double frames) {
    bool looping = (mode & FMOD_LOOP_NORMAL) != 0;
    double end = looping ? loopEnd + 1.0 : sound->frames;
    double loopLength = end - loopStart;
    position += frames;
    while (playing && position >= end) {
        if (looping && loopCount != 0 && loopLength > 0) {
            position -= loopLength;
            if (loopCount > 0)
                loopCount--;
        } else {
            position = end;
            playing = false;
        }
    }
}

// ---- System

FMOD_RESULT System::setOutput(FMOD_OUTPUTTYPE output) {
    this->output = output;
    return FMOD_OK;
}

FMOD_RESULT System::init(int maxChannels, FMOD_INITFLAGS flags, void *extraDriverData) {
    if (output == FMOD_OUTPUTTYPE_WAVWRITER_NRT) {
        wavFile = fopen((const char *) extraDriverData, "wb");
        if (!wavFile)
            return FMOD_ERR_FILE_NOTFOUND;
    }
    return FMOD_OK;
}

FMOD_RESULT System::createSound(const char *path, FMOD_MODE mode, void *exinfo, Sound **sound) {
    FILE *file = fopen(path, "rb");
    if (!file)
        return FMOD_ERR_FILE_NOTFOUND;
    std::vector<unsigned char> bytes;
    unsigned char buffer[65536];
    size_t read;
    while ((read = fread(buffer, 1, sizeof(buffer), file)) > 0)
        bytes.insert(bytes.end(), buffer, buffer + read);
    fclose(file);
    if (bytes.size() < 12 || memcmp(&bytes[0], "RIFF", 4) != 0 || memcmp(&bytes[8], "WAVE", 4) != 0)
        return FMOD_ERR_FORMAT;
    Sound *result = new Sound();
    int bits = 0;
    for (size_t at = 12; at + 8 <= bytes.size();) {
        unsigned int size = getLE(&bytes[at + 4], 4);
        const unsigned char *body = &bytes[at + 8];
        size_t available = bytes.size() - at - 8;
        if (memcmp(&bytes[at], "fmt ", 4) == 0 && available >= 16) {
            if (getLE(body, 2) != 1)
                break;
            result->channels = getLE(body + 2, 2);
            result->rate = getLE(body + 4, 4);
            bits = getLE(body + 14, 2);
        } else if (memcmp(&bytes[at], "data", 4) == 0 && bits == 16 && result->channels > 0) {
            size_t count = (size < available ? size : available) / 2;
            result->samples.resize(count);
            for (size_t i = 0; i < count; i++)
                result->samples[i] = (short) getLE(body + i * 2, 2);
            result->frames = count / result->channels;
            *sound = result;
            return FMOD_OK;
        }
        at += 8 + size + (size & 1);
    }
    delete result;
    return FMOD_ERR_FORMAT;
}

FMOD_RESULT System::createDSPByType(FMOD_DSP_TYPE type, DSP **dsp) {
    *dsp = new DSP();
    (*dsp)->type = type;
    return FMOD_OK;
}

FMOD_RESULT System::playSound(Sound *sound, ChannelGroup *group, bool paused, Channel **channel) {
    Channel *result = new Channel();
    result->sound = sound;
    result->frequency = (float) sound->rate;
    result->setPaused(paused);
    channels.push_back(result);
    if (wavFile && wavRate == 0) {
        wavRate = sound->rate;
        wavChannels = sound->channels;
        writeWavHeader(wavFile, wavRate, wavChannels, 0);
    }
    *channel = result;
    return FMOD_OK;
}

// the WAV writer's mix: one block of frames at the file's rate, for as long as a channel plays
void System::mixBlock() {
    std::vector<short> block;
    for (int frame = 0; frame < MIX_BLOCK_FRAMES; frame++) {
        std::vector<int> mixed(wavChannels, 0);
        bool any = false;
        for (Channel *channel : channels) {
            if (!channel->paused)
                channel->advance(0);
            if (!channel->playing || channel->paused)
                continue;
            any = true;
            const Sound *sound = channel->sound;
            unsigned int at = (unsigned int) channel->position;
            for (int c = 0; c < wavChannels; c++)
                mixed[c] += sound->samples[(size_t) at * sound->channels + (c < sound->channels ? c : 0)];
            channel->advance(channel->frequency / wavRate);
        }
        if (!any)
            break;
        for (int value : mixed)
            block.push_back((short) (value > 32767 ? 32767 : value < -32768 ? -32768 : value));
    }
    if (block.empty())
        return;
    unsigned char *bytes = new unsigned char[block.size() * 2];
    for (size_t i = 0; i < block.size(); i++)
        putLE(bytes + i * 2, (unsigned short) block[i], 2);
    fwrite(bytes, 1, block.size() * 2, wavFile);
    delete[] bytes;
    wavDataSize += block.size() * 2;
}

FMOD_RESULT System::update() {
    if (wavFile) {
        if (wavRate > 0)
            mixBlock();
        return FMOD_OK;
    }
    std::chrono::steady_clock::time_point now = std::chrono::steady_clock::now();
    for (Channel *channel : channels) {
        if (channel->playing && !channel->paused)
            channel->advance(std::chrono::duration<double>(now - channel->lastUpdate).count() * channel->frequency);
        channel->lastUpdate = now;
    }
    return FMOD_OK;
}

// finishes the WAV file and frees the channels and the system
FMOD_RESULT System::release() {
    if (wavFile) {
        writeWavHeader(wavFile, wavRate > 0 ? wavRate : 44100, wavChannels > 0 ? wavChannels : 1, wavDataSize);
        fclose(wavFile);
    }
    for (Channel *channel : channels)
        delete channel;
    delete this;
    return FMOD_OK;
}

}
