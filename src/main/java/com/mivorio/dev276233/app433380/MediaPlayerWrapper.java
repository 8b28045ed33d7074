/*
 * Pairs an Android MediaPlayer with a mirror of its lifecycle state. Operations record themselves
 * through setLastOperation, and calls such as start, pause and seekTo throw IllegalStateException
 * when MediaCommand.isAllowedIn rejects the current state. The player's prepared, completion and
 * error callbacks go through the forwarder classes, which update the shared state field before
 * passing the event to the optional caller listeners. The expected order is setDataSource from
 * IDLE, then prepareAsync, then start, pause or seekTo; reset goes back to IDLE, and release
 * leaves no player until recreatePlayer installs a new one. For http, https and rtsp sources, a
 * wall-clock estimate stands in for the position until the player reports a real one.
 */
package com.mivorio.dev276233.app433380;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Wrapper around MediaPlayer that tracks its state and the last requested operation.
 */
public final class MediaPlayerWrapper {

  MediaPlayer player;
  private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
  /**
   * Wall-clock milliseconds when tracked playback last started, or when it was sought while
   * STARTED; 0 means the clock is stopped.
   */
  long trackStartTime;
  /**
   * Tracked position in ms up to trackStartTime; pause adds the elapsed time to it and seekTo
   * overwrites it.
   */
  long positionOffset;
  /**
   * Set by setDataSource(String) only for http, https or rtsp text, and cleared once the player
   * reports a nonzero position.
   */
  boolean positionTracking;
  PlayerHolder holder;
  /**
   * Kind of the current source; the descriptor variant stores empty text, so isStreamingUrl only
   * matches text given to setDataSource(String).
   */
  DataSourceType dataSourceType;
  String dataSource;
  MediaPlayer.OnCompletionListener completionListener;
  MediaPlayer.OnSeekCompleteListener seekCompleteListener;
  MediaPlayer.OnErrorListener errorListener;
  MediaPlayer.OnInfoListener infoListener;
  /**
   * Written only for commands whose isRecorded is true; volatile so writes are visible across
   * threads without locking.
   */
  volatile MediaCommand lastOperation;
  private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
  MediaPlayer.OnPreparedListener preparedListener;
  /**
   * After construction it changes only through setState, which the forwarders also call.
   */
  volatile PlayerState state;

  /**
   * The forwarders are built before the player so they can be attached at once; recreatePlayer
   * reuses these same instances.
   */
  MediaPlayerWrapper() {
    this.dataSourceType = DataSourceType.NONE;
    this.dataSource = "";
    this.internalPreparedListener = new PreparedForwarder(this);
    this.internalCompletionListener = new CompletionForwarder(this);
    this.internalErrorListener = new ErrorForwarder(this);
    this.player = new MediaPlayer();
    this.state = PlayerState.IDLE;
    this.lastOperation = MediaCommand.NONE;
    this.player.setOnPreparedListener(this.internalPreparedListener);
    this.player.setOnCompletionListener(this.internalCompletionListener);
    this.player.setOnErrorListener(this.internalErrorListener);
  }

  private boolean isPreparing() {
    return this.state == PlayerState.PREPARING;
  }

  /**
   * Discards the current player and starts over in IDLE with no source. A null player, as release
   * leaves it, is skipped rather than released.
   */
  public final void recreatePlayer() {
    if(this.isPreparing()) {
      // Releasing while preparing may block, so release on a background thread
      (new Thread(new ReleaseTask(this.player))).start();
    } else if(this.player != null) {
      this.player.release();
    }

    // The three forwarders are reattached to every new player, and the optional listeners only
    // when they are non-null.
    this.player = new MediaPlayer();
    this.setState(PlayerState.IDLE);
    this.lastOperation = MediaCommand.NONE;
    if(this.eventListener != null) {
      PlayerEventListener listener = this.eventListener;
      MediaCommand command = MediaCommand.NONE;
    }

    this.dataSourceType = DataSourceType.NONE;
    this.dataSource = "";
    this.player.setOnPreparedListener(this.internalPreparedListener);
    this.player.setOnCompletionListener(this.internalCompletionListener);
    this.player.setOnErrorListener(this.internalErrorListener);
    if(this.bufferingUpdateListener != null) {
      this.player.setOnBufferingUpdateListener(this.bufferingUpdateListener);
    }

    if(this.infoListener != null) {
      this.player.setOnInfoListener(this.infoListener);
    }

    if(this.seekCompleteListener != null) {
      this.player.setOnSeekCompleteListener(this.seekCompleteListener);
    }

    if(this.videoSizeChangedListener != null) {
      this.player.setOnVideoSizeChangedListener(this.videoSizeChangedListener);
    }

  }

  /**
   * lastOperation is recorded before the permission check, so a rejected call still counts as the
   * last request if SET_VOLUME is recorded; the other guarded calls follow the same order.
   */
  public final void setVolume(float leftVolume, float rightVolume) {
    this.setLastOperation(MediaCommand.SET_VOLUME);
    if(!this.isOperationAllowed(MediaCommand.SET_VOLUME)) {
      throw new IllegalStateException();
    } else {
      this.player.setVolume(leftVolume, rightVolume);
    }
  }

  public final void seekTo(int msec) {
    this.setLastOperation(MediaCommand.SEEK_TO);
    if(!this.isOperationAllowed(MediaCommand.SEEK_TO)) {
      throw new IllegalStateException();
    } else {
      this.player.seekTo(msec);
      // With tracking on, the target becomes the new offset, and the clock runs from now only if
      // the state is already STARTED. Example: seekTo(30000) while PAUSED gives offset 30000 and
      // clock 0, so the estimate stays 30000 until start.
      if(this.positionTracking) {
        this.positionOffset = (long)msec;
        this.trackStartTime = this.state == PlayerState.STARTED? System.currentTimeMillis() : 0L;
      }

    }
  }

  /**
   * For commands whose isRecorded is false, the previous lastOperation stays in place.
   */
  final void setLastOperation(MediaCommand op) {
    if(op.isRecorded()) {
      this.lastOperation = op;
    }

    if(this.eventListener != null) {
      PlayerEventListener listener = this.eventListener;
    }

  }

  /**
   * Does nothing when the state is unchanged.
   */
  final void setState(PlayerState ps) {
    if(ps != this.state) {
      if(this.stateListener != null) {
        PlayerStateListener listener = this.stateListener;
      }

      this.state = ps;
    }

  }

  /**
   * Legal only from IDLE, checked directly rather than through MediaCommand. Any exception from
   * the player leaves the wrapper in ERROR and is rethrown unchanged.
   */
  public final void setDataSource(String path) throws IOException {
    this.setLastOperation(MediaCommand.SET_DATA_SOURCE);
    if(this.state != PlayerState.IDLE) {
      throw new IllegalStateException();
    } else {
      try {
        this.player.setDataSource(path);
        this.dataSourceType = DataSourceType.PATH_OR_URL;
        this.dataSource = path;
        // INITIALIZED must be set before isStreamingUrl runs, because that method answers true
        // only when isPlayable does, and INITIALIZED satisfies isPlayable.
        this.setState(PlayerState.INITIALIZED);
        this.positionTracking = this.isStreamingUrl();
      } catch (IllegalArgumentException e) {
        this.setState(PlayerState.ERROR);
        throw e;
      } catch (IllegalStateException e) {
        this.setState(PlayerState.ERROR);
        throw e;
      } catch (IOException e) {
        this.setState(PlayerState.ERROR);
        throw e;
      }
    }
  }

  /**
   * Allowed only from IDLE, like setDataSource(String); used for tracks bundled as assets. A
   * descriptor is never a stream, so position tracking stays off.
   */
  public final void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
    this.setLastOperation(MediaCommand.SET_DATA_SOURCE);
    if(this.state != PlayerState.IDLE) {
      throw new IllegalStateException();
    } else {
      try {
        this.player.setDataSource(fd, offset, length);
        this.dataSourceType = DataSourceType.FILE_DESCRIPTOR;
        this.dataSource = "";
        this.setState(PlayerState.INITIALIZED);
        this.positionTracking = false;
      } catch (IllegalArgumentException e) {
        this.setState(PlayerState.ERROR);
        throw e;
      } catch (IllegalStateException e) {
        this.setState(PlayerState.ERROR);
        throw e;
      } catch (IOException e) {
        this.setState(PlayerState.ERROR);
        throw e;
      }
    }
  }

  /**
   * The prepared forwarder moves the wrapper on to PREPARED when the player is ready.
   */
  public final void prepareAsync() {
    this.setLastOperation(MediaCommand.PREPARE);
    if(!this.isOperationAllowed(MediaCommand.PREPARE)) {
      throw new IllegalStateException();
    } else {
      this.player.prepareAsync();
      // PREPARING is set only after prepareAsync returns, so a throwing call leaves the state as
      // it was. While PREPARING, recreatePlayer and release free the player on a separate thread.
      this.setState(PlayerState.PREPARING);
    }
  }

  /**
   * With tracking on, the clock restarts here; pause folds it into the offset again.
   */
  public final void start() {
    this.setLastOperation(MediaCommand.START);
    if(!this.isOperationAllowed(MediaCommand.START)) {
      throw new IllegalStateException();
    } else {
      this.player.start();
      if(this.positionTracking) {
        this.trackStartTime = System.currentTimeMillis();
      }

      this.setState(PlayerState.STARTED);
    }
  }

  public final void setLooping(boolean looping) {
    this.setLastOperation(MediaCommand.SET_LOOPING);
    if(!this.isOperationAllowed(MediaCommand.SET_LOOPING)) {
      throw new IllegalStateException();
    } else {
      this.player.setLooping(looping);
    }
  }

  /**
   * True for INITIALIZED, PREPARING, PREPARED, PAUSED and PLAYBACK_COMPLETED; STARTED counts only
   * when the player itself reports playing. Because isPlaying goes through setLastOperation,
   * calling this can change lastOperation.
   */
  public final boolean isPlayable() {
    return this.isPlaying() || this.isPaused() || this.state == PlayerState.INITIALIZED || this.state == PlayerState.PREPARING || this.state == PlayerState.PREPARED || this.state == PlayerState.PLAYBACK_COMPLETED;
  }

  public final boolean isOperationAllowed(MediaCommand op) {
    return op.isAllowedIn(this.state);
  }

  public final boolean isStreamingUrl() {
    if(this.isPlayable() && this.dataSourceType == DataSourceType.PATH_OR_URL) {
      String s = this.dataSource;
      return s != null && (s.length() > 4 && "http:".equalsIgnoreCase(s.substring(0, 5)) || s.length() > 5 && "https:".equalsIgnoreCase(s.substring(0, 6)) || s.length() > 4 && "rtsp:".equalsIgnoreCase(s.substring(0, 5)));
    } else {
      return false;
    }
  }

  /**
   * Returns false instead of throwing when IS_PLAYING is not allowed in the current state.
   */
  public final boolean isPlaying() {
    this.setLastOperation(MediaCommand.IS_PLAYING);
    return this.isOperationAllowed(MediaCommand.IS_PLAYING)?this.player.isPlaying():false;
  }

  public final boolean isPaused() {
    return this.state == PlayerState.PAUSED;
  }

  public final void pause() {
    this.setLastOperation(MediaCommand.PAUSE);
    if(!this.isOperationAllowed(MediaCommand.PAUSE)) {
      throw new IllegalStateException();
    } else {
      this.player.pause();
      // Only a running clock (trackStartTime > 0) is added, so a second pause adds no time.
      // Example: offset 30000 with a clock started 4000 ms ago becomes 34000, and the clock stops.
      if(this.positionTracking && this.trackStartTime > 0L) {
        this.positionOffset += System.currentTimeMillis() - this.trackStartTime;
        this.trackStartTime = 0L;
      }

      this.setState(PlayerState.PAUSED);
    }
  }

  /**
   * Calls player.reset with no permission check and then sets IDLE; with tracking on, it also
   * clears the estimate. dataSourceType and dataSource keep their values.
   */
  public final void reset() {
    this.setLastOperation(MediaCommand.RESET);
    this.player.reset();
    if(this.positionTracking) {
      this.trackStartTime = 0L;
      this.positionOffset = 0L;
    }

    this.setState(PlayerState.IDLE);
  }

  public final synchronized void release() {
    // Read before the state moves to RELEASING, because after that isPreparing would be false.
    boolean wasPreparing = this.isPreparing();
    this.setLastOperation(MediaCommand.RELEASE);
    this.setState(PlayerState.RELEASING);
    if(wasPreparing) {
      (new Thread(new ReleaseTask(this.player))).start();
    } else {
      this.player.release();
    }

    this.setState(PlayerState.RELEASED);
    // With the reference dropped, recreatePlayer is the method here that installs a usable player
    // again.
    this.player = null;
  }

  /**
   * Returns 0 rather than throwing when GET_CURRENT_POSITION is not allowed.
   */
  public final int getCurrentPosition() {
    this.setLastOperation(MediaCommand.GET_CURRENT_POSITION);
    if(!this.isOperationAllowed(MediaCommand.GET_CURRENT_POSITION)) {
      return 0;
    } else if(this.positionTracking) {
      // Streams may report 0 until playback has really started; estimate from wall-clock time
      int pos = this.player.getCurrentPosition();
      if(pos == 0) {
        // A zero report with neither an offset nor a running clock stays 0. Example: offset 30000
        // and a clock started 2000 ms ago give 32000.
        if(this.positionOffset > 0L || this.trackStartTime > 0L) {
          pos = (int)(this.positionOffset + (this.trackStartTime > 0L?System.currentTimeMillis() - this.trackStartTime:0L));
        }
      } else {
        // The first nonzero report is trusted: the estimate is cleared and tracking turns off for
        // this source, so later calls read the player directly.
        this.positionOffset = 0L;
        this.trackStartTime = 0L;
        this.positionTracking = false;
      }

      return pos;
    } else {
      return this.player.getCurrentPosition();
    }
  }

  /**
   * Kept so recreatePlayer can attach the same forwarder instances to a new player.
   */
  private MediaPlayer.OnPreparedListener internalPreparedListener;
  private MediaPlayer.OnCompletionListener internalCompletionListener;
  private MediaPlayer.OnErrorListener internalErrorListener;
  private PlayerEventListener eventListener;
  private PlayerStateListener stateListener;

}
