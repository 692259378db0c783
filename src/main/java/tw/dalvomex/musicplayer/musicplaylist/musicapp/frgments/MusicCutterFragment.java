package tw.dalvomex.musicplayer.musicplaylist.musicapp.frgments;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import tw.dalvomex.musicplayer.musicplaylist.musicapp.FAParam;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.MainFragmentActivity;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.R;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.models.Playlist;
import tw.dalvomex.musicplayer.musicplaylist.musicapp.models.Song;

/**
 * Cuts the part of a song between a chosen start and end into a new file beside it, copying the
 * audio samples as they are (MediaExtractor into MediaMuxer), and adds the file to the media store.
 */
public class MusicCutterFragment extends Fragment {
    protected AppCompatActivity activity;
    private View xView;
    private Song mSong;
    private Playlist mPlaylist;
    private SeekBar seekBarStart, seekBarEnd;

    public void initialMusicPlaylist(Song song, Playlist playlist) {
        mSong = song;
        mPlaylist = playlist;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof AppCompatActivity) {
            this.activity = (AppCompatActivity) context;
        }

        if (activity == null && this.getActivity() instanceof AppCompatActivity) {
            activity = (AppCompatActivity) this.getActivity();
        }
        if (activity != null && activity instanceof MainFragmentActivity) {
            ((MainFragmentActivity) activity).disableMenu();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        xView = inflater.inflate(R.layout.music_cutter_fragment, container, false);

        ((TextView) xView.findViewById(R.id.textTitle)).setText(mSong.getSongTitle());
        ((TextView) xView.findViewById(R.id.textDuration)).setText(Song.formatDuration(mSong.getSongDuration()));

        seekBarStart = xView.findViewById(R.id.seekBarStart);
        seekBarEnd = xView.findViewById(R.id.seekBarEnd);
        initialSeekBar(seekBarStart, xView.findViewById(R.id.textStart), 0);
        initialSeekBar(seekBarEnd, xView.findViewById(R.id.textEnd), mSong.getSongDuration());

        xView.findViewById(R.id.btnSave).setOnClickListener(view -> saveCut());
        xView.findViewById(R.id.btnClose).setOnClickListener(view -> backToSongList());
        return xView;
    }

    private void initialSeekBar(SeekBar seekBar, TextView textTime, int position) {
        seekBar.setMax(mSong.getSongDuration());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textTime.setText(Song.formatDuration(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        seekBar.setProgress(position);
        textTime.setText(Song.formatDuration(position));
    }

    private void saveCut() {
        int start = seekBarStart.getProgress();
        int end = seekBarEnd.getProgress();
        if (end <= start) {
            showMessage(activity.getString(R.string.msg_cut_range_error));
            return;
        }

        File source = new File(mSong.getSongPath());
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        File target = new File(source.getParentFile(),
                (dot > 0 ? name.substring(0, dot) : name) + "_cut_" + start + "_" + end + ".m4a");
        try {
            cutAudio(source, target, start * 1000L, end * 1000L);

            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.AudioColumns.DATA, target.getPath());
            values.put(MediaStore.Audio.AudioColumns.TITLE, mSong.getSongTitle() + " (" + Song.formatDuration(start)
                    + " - " + Song.formatDuration(end) + ")");
            values.put(MediaStore.Audio.AudioColumns.DURATION, end - start);
            values.put(MediaStore.Audio.AudioColumns.ALBUM, mSong.getAlbumName());
            values.put(MediaStore.Audio.AudioColumns.ARTIST, mSong.getArtistName());
            values.put(MediaStore.Audio.AudioColumns.MIME_TYPE, "audio/mp4");
            activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

            showMessage(activity.getString(R.string.msg_cut_saved));
            backToSongList();
        } catch (Exception e) {
            Log.v(FAParam.TAG, "cut failed:" + e);
            target.delete();
            showMessage(activity.getString(R.string.msg_cut_failed));
        }
    }

    /**
     * Copies the samples of the first audio track from startUs up to endUs, times made relative
     * to startUs.
     */
    private static void cutAudio(File source, File target, long startUs, long endUs) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(source.getPath());
            int track = 0;
            MediaFormat format = null;
            for (; track < extractor.getTrackCount(); track++) {
                format = extractor.getTrackFormat(track);
                if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) break;
            }
            if (track == extractor.getTrackCount()) throw new IOException("no audio track");
            extractor.selectTrack(track);
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

            muxer = new MediaMuxer(target.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int outTrack = muxer.addTrack(format);
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1024 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                buffer.clear();
                int size = extractor.readSampleData(buffer, 0);
                long time = extractor.getSampleTime();
                if (size < 0 || time >= endUs) break;
                if (time >= startUs) {
                    buffer.position(0);
                    buffer.limit(size);
                    info.set(0, size, time - startUs, extractor.getSampleFlags());
                    muxer.writeSampleData(outTrack, buffer, info);
                }
                extractor.advance();
            }
            muxer.stop();
        } finally {
            extractor.release();
            if (muxer != null) muxer.release();
        }
    }

    private void backToSongList() {
        final SongPlaylistFragment newFragment = new SongPlaylistFragment();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayout, newFragment, FAParam.TAG_FRAGMENT);
        transaction.commitAllowingStateLoss();
    }

    private void showMessage(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.btn_close, (dialog, which) -> {
            dialog.dismiss();
        });

        if (activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = builder.create();
        dialog.show();

        Button mPostiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        mPostiveButton.setTextColor(Color.BLACK);
        mPostiveButton.setBackgroundColor(Color.parseColor("#E8E8E8"));
    }
}
