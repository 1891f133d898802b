/*
 * Runs a listening trainer for beeped patterns. It synthesizes sine tones with AudioTrack, plays
 * short samples through a SoundPool, and plays lesson audio through a MediaPlayer while changing
 * pictures to match the playback position. Each tone, pattern, pause and repeat step is queued on
 * the single-thread toneExecutor, so they play strictly one after another off the UI thread, while
 * handlers on the UI thread set fields and queue work. A pattern is a prefix of long tones chosen
 * by moe, followed by one to five short tones; the riddle, repeat and sample modes each decide
 * which count to play. Handlers enable and disable groups of buttons to keep the modes apart, and
 * the fields k, noteFreq, moe, lisa, povtor and fox_zagadka carry the settings and game state
 * between them.
 */
package com.example.lisenok;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the listener for all three seek bars; onCreate registers it on each one.
 */
public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    private SoundPool sounds;
    private Button b_napev, b_prodolgit, b_pausa, b_stop, b_fox1, b_fox2, b_fox3, b_fox4, b_fox5, b_tochka, b_tire, b_povtor, b_zagadka, b_urok1, b_urok2, b_urok3;
    /**
     * Sample IDs handed out by SoundPool.load in loadSounds and passed back to play().
     */
    private int zvuk_pravilno, zvuk_NEpravilno, urok1, urok2, urok3, fox1, fox2, fox3, fox4, fox5, fox_tire, fox_tochka, fox1_me, fox2_me, m1, m2, m3, m4, m5, mo1, mo2, mo3, mo4, mo5, o1, o2, o3, o4, o5;
    private int fox1_oe, fox2_oe, fox3_oe, fox4_oe, fox5_oe, fox3_me, fox4_me, fox5_me;
    private ImageView mImageView;
    private TextView mSpeedText, mFreqText;
    SeekBar sb_speed, sb_urok, sb_freq;
    /**
     * The pending riddle, 1 to 5, or 0 when none is pending; schet scores answers only while it is
     * non-zero and clears it on a right answer.
     */
    private int fox_zagadka = 0;
    /**
     * Chooses the long-tone prefix in generate_lisa: 0 plays five long tones, 1 plays three, 2
     * plays two. Set by button_moe, button_oe and button_me.
     */
    private int moe = 0;
    private int streamID = 0;
    final String LOG_TAG = "myLogs";
    boolean start = false;
    final Random rand = new Random();
    MediaPlayer mp;
    MediaPlayer player;
    /**
     * Speed factor from sb_speed, at least 0.5. It multiplies tone lengths only (300*k long, 100*k
     * short), not the fixed pauses between them.
     */
    float k = 1;
    /**
     * SoundPool playback rate for the samples: 1/k, but never below 1.
     */
    float speed_napev = 1;
    /**
     * Lesson start position and duration, both in milliseconds, copied into sb_urok.
     */
    private double startTime = 0;
    private double finalTime = 0;
    private Handler songHandler = new Handler();
    Button myButton1;
    private Handler repeatHandler = new Handler();
    // Tones and patterns play here one after another, off the UI thread.
    private final ExecutorService toneExecutor = Executors.newSingleThreadExecutor();
    /**
     * Short-tone count used by RepeatLisa; the fox buttons change it while repeat is on.
     */
    char lisa = 1;
    /**
     * Which lesson's picture timeline onProgressChanged follows: 0 for none, 1 or 2.
     */
    char urok = 0;
    final int duration = 500; // seconds
    final int sampleRate = 8000;
    /**
     * 500 * 8000 = 4,000,000 entries each for samples and buffer, which loadbuffer fills.
     */
    final int numSamples = duration * sampleRate;
    final double samples[] = new double[numSamples];
    final short buffer[] = new short[numSamples];
    /**
     * Tone frequency in Hz for generateTone, set from sb_freq in whole hundreds and at least 200.
     */
    int noteFreq = 1000;
    /**
     * Riddle statistics shown on screen: right answers, riddles asked and answers given.
     */
    int pravilno_ugadal = 0,vsego_zagadano = 0, vsego_popitok = 0;
    /**
     * povtor is 1 while repeat mode runs; RepeatLisa stops rescheduling once it reads 0.
     */
    char povtor=0, flag=0 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SeekBar seekBar = findViewById(R.id.sbWeight);
        SeekBar seekBar2 = findViewById(R.id.sbWeight2);
        SeekBar seekBar3 = findViewById(R.id.sbWeight3);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar2.setOnSeekBarChangeListener(this);
        seekBar3.setOnSeekBarChangeListener(this);
        // The same three bars as above, kept in fields for the listener and lesson code.
        sb_speed = findViewById(R.id.sbWeight);
        sb_urok = findViewById(R.id.sbWeight2);
        sb_freq = findViewById(R.id.sbWeight3);
        b_urok1 = findViewById(R.id.button);
        b_urok2 = findViewById(R.id.button2);
        b_urok3 = findViewById(R.id.button3);
        b_pausa = findViewById(R.id.button4);
        b_prodolgit = findViewById(R.id.button5);
        b_stop = findViewById(R.id.button6);
        b_fox1 = findViewById(R.id.button11);
        b_fox2 = findViewById(R.id.button12);
        b_fox3 = findViewById(R.id.button13);
        b_fox4 = findViewById(R.id.button14);
        b_fox5 = findViewById(R.id.button15);
        b_tochka = findViewById(R.id.button9);
        b_tire = findViewById(R.id.button10);
        b_povtor=findViewById(R.id.button7);
        b_zagadka=findViewById(R.id.button16);
        b_napev=findViewById(R.id.button8) ;

        mImageView = findViewById(R.id.imageView1);

        mSpeedText = findViewById(R.id.textView8);
        mSpeedText.setText("1.0");
        mFreqText = findViewById(R.id.textView9);
        mFreqText.setText("1000 Гц");

        // The pool must exist before loadSounds calls load on it.
        createSoundPool();

        loadSounds(); // Загружаем звуки

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the once-a-second progress update, so it no longer reads the player after the
        // player is released below.
        songHandler.removeCallbacks(UpdateSongTime);
        // Ends RepeatLisa at its next run, before it hands a pattern to the stopped executor.
        povtor = 0;
        // shutdown takes no new tasks, but tones already queued still play out.
        toneExecutor.shutdown();
        sounds.release();
        if (player != null) player.release();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Called for all three bars. sb_urok is moved by UpdateSongTime every second, and that is what
        // drives the lesson pictures here.
        if(player!=null) {
            // Integer division happens before the float conversion, so mus holds whole seconds:
            // 95,999 ms gives 95.
            float mus = player.getCurrentPosition()/1000;

            // Each range is open below and closed above, so at most one matches. A time in a gap,
            // such as 50 s, matches none and leaves the last picture showing.
            if (urok==1) {
                if (mus > 1 && mus <= 16) {
                    mImageView.setImageResource(R.drawable.u1_pic1);
                }
                if (mus > 16 && mus <= 25) {
                    mImageView.setImageResource(R.drawable.u1_pic2);
                }
                if (mus > 25 && mus <= 36) {
                    mImageView.setImageResource(R.drawable.u1_pic3);
                }
                if (mus > 88 && mus <= 95) {
                    mImageView.setImageResource(R.drawable.u1_pic4);
                }
                if (mus > 95 && mus <= 110) {
                    mImageView.setImageResource(R.drawable.u1_pic5);
                }

                if (mus > 120 && mus <= 145) {
                    mImageView.setImageResource(R.drawable.u1_pic6);
                }
                if (mus > 145 && mus <= 165) {
                    mImageView.setImageResource(R.drawable.u1_pic7);
                }

                if (mus > 200 && mus <= 215) {
                    mImageView.setImageResource(R.drawable.u1_pic8);
                }
                if (mus > 215 && mus <= 240) {
                    mImageView.setImageResource(R.drawable.u1_pic9);
                }

                if (mus > 240 && mus <= 250) {
                    mImageView.setImageResource(R.drawable.u1_pic10);
                }
                if (mus > 253 && mus <= 270) {
                    mImageView.setImageResource(R.drawable.u1_pic11);
                }

                if (mus > 330 && mus <= 360) {
                    mImageView.setImageResource(R.drawable.u1_pic12);
                }

                if (mus > 360 && mus <= 370) {
                    mImageView.setImageResource(R.drawable.lisa_pic);
                }
            }

            if (urok==2) {
                if (mus > 20 && mus <= 25) {
                    mImageView.setImageResource(R.drawable.u2_pic1);
                }
                if (mus > 44 && mus <= 82) {
                    mImageView.setImageResource(R.drawable.u2_pic2);
                }
                if (mus > 82 && mus <= 112) {
                    mImageView.setImageResource(R.drawable.u2_pic3);
                }
                if (mus > 112 && mus <= 120) {
                    mImageView.setImageResource(R.drawable.u2_pic4);
                }
                if (mus > 120 && mus <= 133) {
                    mImageView.setImageResource(R.drawable.u2_pic5);
                }
                if (mus > 133 && mus <= 140) {
                    mImageView.setImageResource(R.drawable.u2_pic6);
                }
                if (mus > 140 && mus <= 145) {
                    mImageView.setImageResource(R.drawable.lisa_pic);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Settings apply only when the finger lifts, not while the bar is being dragged.
        switch (seekBar.getId()) {
            case R.id.sbWeight:
                // Progress is in tenths: 15 gives k = 1.5. Anything at 5 or below is pinned to
                // 0.5, and the bar is moved back to 5.
                k = seekBar.getProgress();
                k = k / 10;
                if (k <= 0.5) {
                    k = 0.5f;
                    sb_speed.setProgress(5);
                }
                // Example: k = 0.8 gives rate 1.25, while k = 2.0 gives 0.5, which is clamped to
                // 1, so samples never play slower than normal.
                speed_napev = 1/k;
                if(speed_napev<1) {
                    speed_napev=1;
                }
                mSpeedText.setText(String.valueOf(k));
                break;
            case R.id.sbWeight2:
                if(player!=null) {
                    // sb_urok's max is set to the lesson duration, so its progress is already in
                    // milliseconds.
                    player.seekTo(sb_urok.getProgress());
                }

                break;
            case R.id.sbWeight3:

                    noteFreq = sb_freq.getProgress();
                // Values below 200 are raised to 200; then integer division and multiplication by
                // 100 round down, so 1270 becomes 1200.
                if (noteFreq < 200) {
                noteFreq = 200;
                 sb_freq.setProgress(200);
                        }
                        noteFreq = noteFreq/100;
                        noteFreq = noteFreq* 100;
                         mFreqText.setText(String.valueOf(noteFreq)+" Гц");
                     break;
            }
        }



    // создание SoundPool
    protected void createSoundPool() {
        // Для устройств до Android 5
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            createOldSoundPool();
            // Для новых устройств
        } else {
            createNewSoundPool();
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    protected void createNewSoundPool() {
        // Five streams let up to five samples overlap, the same as the older constructor below.
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        sounds = new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .setMaxStreams(5)
                .build();

    }

    protected void createOldSoundPool() {
        // Pre-Lollipop constructor: five streams on the music stream; the last argument is the
        // sample-rate converter quality.
        sounds = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Fills samples with a sine at noteFreq and buffer with it scaled to 16 bits. sampleRate /
     * noteFreq is integer division, so the period is a whole number of samples: at 1000 Hz it is
     * 8, but at 300 Hz it is 26, giving about 307.7 Hz.
     */
    private void loadbuffer() {
        for (int i = 0; i < numSamples; ++i) {
            samples[i] = Math.sin(2 * Math.PI * i / (sampleRate / noteFreq));

            // Scale to maximum amplitude
            buffer[i] = (short) ((samples[i] * Short.MAX_VALUE));

        }
    }

    // загрузка звуков
    private void loadSounds() {



        // load returns a sample ID at once while decoding goes on in the background; play() takes
        // these IDs later.
        zvuk_pravilno = sounds.load(this, R.raw.pravilno, 1);
        zvuk_NEpravilno = sounds.load(this, R.raw.error_answer, 1);

        /////////////////////////////================     намурлыкивание мо
        mo1 = sounds.load(this, R.raw.mo1, 1);
        mo2 = sounds.load(this, R.raw.mo2, 1);
        mo3 = sounds.load(this, R.raw.mo3, 1);
        mo4 = sounds.load(this, R.raw.mo4, 1);
        mo5 = sounds.load(this, R.raw.mo5, 1);

        /////////////////////////////================     намурлыкивание о
        o1 = sounds.load(this, R.raw.o1, 1);
        o2 = sounds.load(this, R.raw.o2, 1);
        o3 = sounds.load(this, R.raw.o3, 1);
        o4 = sounds.load(this, R.raw.o4, 1);
        o5 = sounds.load(this, R.raw.o5, 1);

        /////////////////////////////================     намурлыкивание м
        m1 = sounds.load(this, R.raw.m1, 1);
        m2 = sounds.load(this, R.raw.m2, 1);
        m3 = sounds.load(this, R.raw.m3, 1);
        m4 = sounds.load(this, R.raw.m4, 1);
        m5 = sounds.load(this, R.raw.m5, 1);


    }







    /**
     * Relabels the five fox buttons and sets moe to 0, the five-long-tone prefix.
     */
    public void button_moe(View view) {
        Button btn1 = findViewById(R.id.button11);
        btn1.setText("1 лиса - МОЕ");
        Button btn2= findViewById(R.id.button12);
        btn2.setText("2 лиса - МОИ");
        Button btn3= findViewById(R.id.button13);
        btn3.setText("3 лиса - МОС");
        Button btn4= findViewById(R.id.button14);
        btn4.setText("4 лиса - МОХ");
        Button btn5= findViewById(R.id.button15);
        btn5.setText("5 лиса - МО5");
        moe = 0;
    }

    /**
     * Relabels the fox buttons and sets moe to 2, the two-long-tone prefix.
     */
    public void button_me(View view) {
        Button btn1 = findViewById(R.id.button11);
        btn1.setText("1 лиса - МЕ");
        Button btn2= findViewById(R.id.button12);
        btn2.setText("2 лиса - МИ");
        Button btn3= findViewById(R.id.button13);
        btn3.setText("3 лиса - МС");
        Button btn4= findViewById(R.id.button14);
        btn4.setText("4 лиса - МХ");
        Button btn5= findViewById(R.id.button15);
        btn5.setText("5 лиса - М5");
        moe = 2;
    }

    /**
     * Relabels the fox buttons and sets moe to 1, the three-long-tone prefix.
     */
    public void button_oe(View view) {
        Button btn1 = findViewById(R.id.button11);
        btn1.setText("1 лиса - ОЕ");
        Button btn2= findViewById(R.id.button12);
        btn2.setText("2 лиса - ОИ");
        Button btn3= findViewById(R.id.button13);
        btn3.setText("3 лиса - ОС");
        Button btn4= findViewById(R.id.button14);
        btn4.setText("4 лиса - ОХ");
        Button btn5= findViewById(R.id.button15);
        btn5.setText("5 лиса - О5");
        moe = 1;
    }

    ///==============================================генерация и проигрывание тона
    private void generateTone(final double freqOfTone, long mseconds) {
        // число отсчётов для стерео, округлённое вниз до чётного
        int count = (int) ((mseconds / 1000d) * 44100 * 2) & ~1;
        // Worked count: 300 ms gives 0.3 * 44100 * 2 = 26460 shorts, already even; each stereo
        // frame is a left and right pair.
        final short buffer[] = new short[count];
        // i counts interleaved shorts, two per frame, so a period of 88200 / f shorts equals 44100
        // / f frames. At 1000 Hz that is 88.2 shorts, or 44.1 frames, which is one cycle per
        // millisecond.
        double period = 44100 / (freqOfTone / 2);
        for (int i = 0; i < count; i += 2) {
            double sample = Math.sin(2 * Math.PI * i / period);
            // Both channels get the same full-scale value, so left and right play the same tone.
            buffer[i + 0] = (short) (sample * Short.MAX_VALUE);
            buffer[i + 1] = (short) (sample * Short.MAX_VALUE);
        }
        // Static mode with a buffer of count * 2 bytes, two bytes per short, holds the whole tone;
        // the write has to come before play.
        AudioTrack at = new AudioTrack(AudioManager.STREAM_MUSIC,
                44100, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, count * 2,
                AudioTrack.MODE_STATIC);
        at.write(buffer, 0, count);
        at.play();
        // Blocks the calling thread, which is toneExecutor's, for the tone length. That way
        // release() only runs after the tone has had time to play. Callers' own pauses add on top
        // of this.
        SystemClock.sleep(mseconds);
        // Each tone builds its own track, so each call frees its native resources here.
        at.stop();
        at.flush();
        at.release();
    }

    /**
     * Queues a short tone of 100*k ms. k and noteFreq are read when the task runs, not when the
     * button is tapped.
     */
    public void button_tochka(View view) {
        toneExecutor.execute(() -> generateTone(noteFreq, (long) (100*k)));
    }

    /**
     * Queues a long tone of 300*k ms on the same executor, behind anything already playing.
     */
    public void button_tire(View view) {
        toneExecutor.execute(() -> generateTone(noteFreq, (long) (300*k)));
    }

    /**
     * Runs on toneExecutor and blocks it for the whole pattern; the parameters shadow the fields
     * moe and lisa. Example with moe 1, lisa 3, k 1: three 300 ms tones with 100, 100 and 300 ms
     * after them (1400 ms), then three 100 ms tones each followed by 100 ms (600 ms), then 500 ms,
     * about 2.5 s in all.
     */
    public void generate_lisa(char moe, char lisa) {
        switch (moe) {
            // Five long tones; the gap after the second and after the last is 300 ms, and the
            // others are 100 ms.
            case 0:
                generateTone(noteFreq, (long) (300*k));
                SystemClock.sleep(100);
                generateTone(noteFreq, (long) (300*k));
                SystemClock.sleep(300);
                generateTone(noteFreq, (long) (300*k));
                SystemClock.sleep(100);
                generateTone(noteFreq, (long) (300*k));
                SystemClock.sleep(100);
                generateTone(noteFreq, (long) (300*k));
                SystemClock.sleep(300);
                break;
            case 1:
                generateTone(noteFreq, (long) (300*k));
                SystemClock.sleep(100);
                generateTone(noteFreq, (long) (300*k));
                SystemClock.sleep(100);
                generateTone(noteFreq, (long) (300*k));
                SystemClock.sleep(300);
                break;
            case 2:
                generateTone(noteFreq, (long) (300*k));
                SystemClock.sleep(100);
                generateTone(noteFreq, (long) (300*k));
                SystemClock.sleep(300);
                break;
        }

        // Every caller passes a count from 1 to 5.
        for (int i = 1; i <= lisa; i++) {
            generateTone(noteFreq, (long) (100*k));
            SystemClock.sleep(100);
        }
        // The closing 500 ms separates this pattern from whatever is queued next.
        SystemClock.sleep(500);
    }

    /**
     * Scores an answer only while a riddle is pending. With fox_zagadka at 0 neither branch runs,
     * since zagadka is always 1 to 5.
     */
    public void schet(int zagadka) {

        TextView text_prav = findViewById(R.id.textView5);
        TextView prav_ugadal = findViewById(R.id.textView7);
        TextView vsego = findViewById(R.id.textView3);

        if (fox_zagadka == zagadka) { // правильное назавание лисов
            sounds.play(zvuk_pravilno, 1, 1, 1, 0, 1);
            text_prav.setText("Да");


            // A right answer re-enables the controls that button_zagadka disabled and clears the
            // riddle, so further fox presses are not scored.
            b_povtor.setEnabled(true);
            b_zagadka.setEnabled(true);
            b_napev.setEnabled(true);
            b_tochka.setEnabled(true);
            b_tire.setEnabled(true);
            b_urok1.setEnabled(true);
            b_urok2.setEnabled(true);
            b_urok3.setEnabled(true);
            b_napev.setEnabled(true);
            b_pausa.setEnabled(true);
            b_prodolgit.setEnabled(true);
            b_stop.setEnabled(true);
            pravilno_ugadal++;
            prav_ugadal.setText(Integer.toString(pravilno_ugadal));
            vsego_popitok++;
            vsego.setText(Integer.toString(vsego_popitok));
            fox_zagadka=0;
        } else if (fox_zagadka != 0){ // не правильное названия лисов
            // A wrong answer counts as an attempt but keeps the riddle open and the controls
            // disabled, so the user can try again.
            sounds.play(zvuk_NEpravilno, 1, 1, 1, 0, 1);
            text_prav.setText("Нет");
            vsego_popitok++;
            vsego.setText(Integer.toString(vsego_popitok));
        }
    }

    public void button_povtor(View view) {
        if(flag == 0) flag=1;
        Button btn1 = findViewById(R.id.button7);
        if (povtor==0) {
            btn1.setText("Повтор выкл.");
            // Disables everything except the fox buttons and this one, so the fox buttons can
            // choose which pattern repeats.
            b_zagadka.setEnabled(false);
            b_tochka.setEnabled(false);
            b_tire.setEnabled(false);
            b_urok1.setEnabled(false);
            b_urok2.setEnabled(false);
            b_urok3.setEnabled(false);
            b_napev.setEnabled(false);
            b_pausa.setEnabled(false);
            b_prodolgit.setEnabled(false);
            b_stop.setEnabled(false);
            // The first repeat starts one second after repeat is switched on.
            repeatHandler.postDelayed(RepeatLisa, 1000);
            povtor=1;
        }
        else {
            btn1.setText("Повтор вкл.");
            // Clearing povtor ends the chain: RepeatLisa's next run plays nothing and posts no
            // further run.
            povtor=0;
            b_zagadka.setEnabled(true);
            b_tochka.setEnabled(true);
            b_tire.setEnabled(true);
            b_urok1.setEnabled(true);
            b_urok2.setEnabled(true);
            b_urok3.setEnabled(true);
            b_pausa.setEnabled(true);
            b_prodolgit.setEnabled(true);
            b_stop.setEnabled(true);
            b_napev.setEnabled(true);
        }

    }

    /**
     * Runs on the main thread through repeatHandler and reads lisa each time, so a fox press
     * during repeat takes effect on the next round.
     */
    private Runnable RepeatLisa = new Runnable() {
        @Override
        public void run() {

            if(povtor==1) {
                switch_moe(lisa);
                // Queued behind the pattern, so the next repeat is scheduled 1000 ms after the
                // pattern ends.
                toneExecutor.execute(() -> repeatHandler.postDelayed(this,1000));
            }
        }

    };

    /**
     * 1 while sample mode is on; the fox buttons then play a sample followed by its tone pattern
     * instead of answering riddles.
     */
    char flag_napev=0;
    public void button_napev(View view) {
     // The fox buttons and this button stay enabled in both states.
     if(flag_napev==0) {
            b_urok1.setEnabled(false);
            b_urok2.setEnabled(false);
            b_urok3.setEnabled(false);
            b_tochka.setEnabled(false);
            b_tire.setEnabled(false);
            b_povtor.setEnabled(false);
            b_zagadka.setEnabled(false);
         b_pausa.setEnabled(false);
         b_prodolgit.setEnabled(false);
         b_stop.setEnabled(false);
            flag_napev=1;
        }
     else {
            b_urok1.setEnabled(true);
            b_urok2.setEnabled(true);
            b_urok3.setEnabled(true);
            b_tochka.setEnabled(true);
            b_tire.setEnabled(true);
            b_povtor.setEnabled(true);
            b_zagadka.setEnabled(true);
         b_pausa.setEnabled(true);
         b_prodolgit.setEnabled(true);
         b_stop.setEnabled(true);
            flag_napev=0;
      }

    }
    public void button_fox1 (View view) {
        if(flag_napev==1) {
            // moe picks the sample set, and speed_napev sets its playback rate.
            switch (moe) {

                case 0:
                    sounds.play(mo1, 1, 1, 1, 0, speed_napev);

                    break;
                case 1:
                    sounds.play(o1, 1, 1, 1, 0, speed_napev);
                    break;

                case 2:
                    sounds.play(m1, 1, 1, 1, 0, speed_napev);
                    break;
            }
            // The sleep gives the sample time to play before the tone pattern, queued after it,
            // starts.
            toneExecutor.execute(() -> SystemClock.sleep(4000));
            switch_moe((char) 1);
        }
        else {
            // Outside sample mode with repeat off, the pattern plays only when no riddle is
            // pending, so a pending riddle is not answered aloud, and then the press is scored.
            // With repeat on, the press only changes the repeated count.
            if (povtor == 0) {
                if (fox_zagadka == 0) switch_moe((char) 1);
                schet(1);
            } else lisa = 1;
        }
    }

    public void button_fox2(View view) {
        if(flag_napev==1) {
            switch (moe) {

                case 0:
                    sounds.play(mo2, 1, 1, 1, 0, speed_napev);

                    break;
                case 1:
                    sounds.play(o2, 1, 1, 1, 0, speed_napev);
                    break;

                case 2:
                    sounds.play(m2, 1, 1, 1, 0, speed_napev);
                    break;
            }
            // Same flow as button_fox1, with the second sample and two short tones.
            toneExecutor.execute(() -> SystemClock.sleep(4000));
            switch_moe((char) 2);
        }
        else{
            if (povtor == 0) {
                if (fox_zagadka == 0) switch_moe((char) 2);
                schet(2);
            } else lisa = 2;
        }
    }

    public void button_fox3(View view) {
        if(flag_napev==1) {
            switch (moe) {

                case 0:
                    sounds.play(mo3, 1, 1, 1, 0, speed_napev);
                    break;
                case 1:
                    sounds.play(o3, 1, 1, 1, 0, speed_napev);
                    break;

                case 2:
                    sounds.play(m3, 1, 1, 1, 0, speed_napev);
                    break;
            }
            // The sleep starts only when the executor reaches it, so tones still queued from
            // earlier push the pattern later still.
            toneExecutor.execute(() -> SystemClock.sleep(4000));
            switch_moe((char) 3);
        }
        else {
        if (povtor == 0) {
            if (fox_zagadka == 0) switch_moe((char) 3);
            schet(3);
        } else lisa = 3;
        }
    }

    public void button_fox4(View view) {
        if(flag_napev==1) {
            switch (moe) {

                case 0:
                    sounds.play(mo4, 1, 1, 1, 0, speed_napev);
                    break;
                case 1:
                    sounds.play(o4, 1, 1, 1, 0, speed_napev);
                    break;

                case 2:
                    sounds.play(m4, 1, 1, 1, 0, speed_napev);
                    break;
            }
            // The fourth and fifth samples get 4500 ms before the pattern instead of 4000.
            toneExecutor.execute(() -> SystemClock.sleep(4500));
            switch_moe((char) 4);
        }
        else{
        if (povtor == 0) {
            if (fox_zagadka == 0) switch_moe((char) 4);
            schet(4);
        } else lisa = 4;
        }
    }

    public void button_fox5(View view) {
        if(flag_napev==1) {
            switch (moe) {

                case 0:
                    sounds.play(mo5, 1, 1, 1, 0, speed_napev);
                    break;
                case 1:
                    sounds.play(o5, 1, 1, 1, 0, speed_napev);
                    break;

                case 2:
                    sounds.play(m5, 1, 1, 1, 0, speed_napev);
                    break;
            }
            toneExecutor.execute(() -> SystemClock.sleep(4500));
            switch_moe((char) 5);
        }
        else {
            if (povtor == 0) {
                if (fox_zagadka == 0) switch_moe((char) 5);
                schet(5);
            }
        else lisa = 5;
            }
        }


    /**
     * Each case passes a constant, so the prefix is fixed when the task is queued and later
     * changes to moe don't alter it, while k and noteFreq are read when it plays. A moe outside 0
     * to 2 queues nothing; the buttons only set 0, 1 or 2.
     */
    private void switch_moe( char lisa) {


        switch (moe) {
            case 0:
                toneExecutor.execute(() -> generate_lisa((char) 0, lisa));
                break;
            case 1:
                toneExecutor.execute(() -> generate_lisa((char) 1, lisa));

                break;
            case 2:
                toneExecutor.execute(() -> generate_lisa((char) 2, lisa));
                break;

        }

    }

    public void button_zagadka(View view) {
        // Locks out all other modes; only the fox buttons stay usable for answering.
        b_povtor.setEnabled(false);
        b_zagadka.setEnabled(false);
        b_tochka.setEnabled(false);
        b_tire.setEnabled(false);
        b_urok1.setEnabled(false);
        b_urok2.setEnabled(false);
        b_urok3.setEnabled(false);
        b_napev.setEnabled(false);
        b_pausa.setEnabled(false);
        b_prodolgit.setEnabled(false);
        b_stop.setEnabled(false);

        TextView text_prav = findViewById(R.id.textView5);
        text_prav.setText("Угадай!");
        // The riddle is counted as asked before it plays.
        vsego_zagadano++;
        TextView vsego_zagadok = findViewById(R.id.textView11);
        vsego_zagadok.setText(Integer.toString(vsego_zagadano));

        // nextInt(5) gives 0 to 4, and 0 is mapped to 5, so riddles are 1 to 5 evenly.
        fox_zagadka = rand.nextInt(5);
        if(fox_zagadka==0) fox_zagadka=5;
        // The pattern plays on toneExecutor. The controls stay disabled until schet sees the right
        // answer.
        switch_moe( (char) fox_zagadka);

    }



    public void button_urok1(View view) {

        // Releases any earlier lesson player before replacing it.
        if (player != null) player.release();
        player = MediaPlayer.create(this, R.raw.u1);
        // When the lesson ends on its own, stopPlayer re-enables the controls disabled below.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlayer();
            }
        });
        player.start();

        // The duration in milliseconds becomes sb_urok's max, so seeking and picture timing share one
        // scale.
        finalTime = player.getDuration();
        startTime = player.getCurrentPosition();
        sb_urok.setMax((int)finalTime);
        sb_urok.setProgress((int)startTime);

        // Pause, continue and stop stay enabled so the running lesson can still be controlled.
        b_urok1.setEnabled(false);
        b_urok2.setEnabled(false);
        b_urok3.setEnabled(false);
        b_fox1.setEnabled(false);
        b_fox2.setEnabled(false);
        b_fox3.setEnabled(false);
        b_fox4.setEnabled(false);
        b_fox5.setEnabled(false);
        b_tochka.setEnabled(false);
        b_tire.setEnabled(false);
        b_povtor.setEnabled(false);
        b_zagadka.setEnabled(false);
        b_napev.setEnabled(false);


        // Removing first keeps a single update chain when a lesson starts while another is
        // running.
        songHandler.removeCallbacks(UpdateSongTime);
        songHandler.postDelayed(UpdateSongTime,1000);
        // Selects the picture timeline that onProgressChanged follows.
        urok=1;
    }

    public void button_urok2(View view) {

        // Same flow as button_urok1, with the second lesson's audio and urok 2.
        if (player != null) player.release();
        player = MediaPlayer.create(this, R.raw.u2);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlayer();
            }
        });
        player.start();

        finalTime = player.getDuration();
        startTime = player.getCurrentPosition();
        sb_urok.setMax((int)finalTime);
        sb_urok.setProgress((int)startTime);

        b_urok1.setEnabled(false);
        b_urok2.setEnabled(false);
        b_urok3.setEnabled(false);
        b_fox1.setEnabled(false);
        b_fox2.setEnabled(false);
        b_fox3.setEnabled(false);
        b_fox4.setEnabled(false);
        b_fox5.setEnabled(false);
        b_tochka.setEnabled(false);
        b_tire.setEnabled(false);
        b_povtor.setEnabled(false);
        b_zagadka.setEnabled(false);
        b_napev.setEnabled(false);


        songHandler.removeCallbacks(UpdateSongTime);
        songHandler.postDelayed(UpdateSongTime,1000);
        urok=2;
    }

    public void button_urok3(View view) {
    }

    /**
     * Called from the completion listeners. Unlike button_stop, it leaves urok and the current
     * picture as they are.
     */
    private void stopPlayer() {

        player.stop();

        b_urok1.setEnabled(true);
        b_urok2.setEnabled(true);
        b_urok3.setEnabled(true);
        b_fox1.setEnabled(true);
        b_fox2.setEnabled(true);
        b_fox3.setEnabled(true);
        b_fox4.setEnabled(true);
        b_fox5.setEnabled(true);
        b_tochka.setEnabled(true);
        b_tire.setEnabled(true);
        b_povtor.setEnabled(true);
        b_zagadka.setEnabled(true);
        b_napev.setEnabled(true);
    }

    /**
     * Keeps the position, so button_prodolgit resumes from it.
     */
    public void button_pause(View view) {
        if (player != null) {
            player.pause();
        }
    }

    public void button_prodolgit(View view) {
        if (player != null) {
            player.start();
        }
    }

    public void button_stop(View view) {
        // Clearing urok first stops onProgressChanged from replacing the default picture on later
        // updates.
        urok=0;
        mImageView.setImageResource(R.drawable.lisa_pic);
        if (player != null) {
            player.stop();
        }

        b_urok1.setEnabled(true);
        b_urok2.setEnabled(true);
        b_urok3.setEnabled(true);
        b_fox1.setEnabled(true);
        b_fox2.setEnabled(true);
        b_fox3.setEnabled(true);
        b_fox4.setEnabled(true);
        b_fox5.setEnabled(true);
        b_tochka.setEnabled(true);
        b_tire.setEnabled(true);
        b_povtor.setEnabled(true);
        b_zagadka.setEnabled(true);
        b_napev.setEnabled(true);
    }
    /**
     * Copies the playback position in ms to sb_urok once a second; each change of progress calls
     * onProgressChanged, which picks the picture. It reposts itself every time and is removed only
     * by the lesson buttons before reposting and by onDestroy.
     */
    private Runnable UpdateSongTime = new Runnable() {
        @Override
        public void run() {

            sb_urok.setProgress(player.getCurrentPosition());
            songHandler.postDelayed(this, 1000);
        }
    };
}
