/*
 * Runs the game's activity: it sizes the play field from the display, hosts the SpaceView, and
 * plays looping background music. It loads the music setting, the high score and the difficulty
 * level from preferences, and saves them again on destroy. The trackball, keys and touch move and
 * fire the ship through view.ship in the PLAY state. In the title, win and over states, input
 * starts a game or returns to the title. The options menu sets difficulty or music and opens a
 * store page. Opening the menu during play pauses or resumes instead.
 */
package mimetix.space;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

public class SpaceWar extends Activity {
	/**
	 * The music field is 0 for mute and 1 for music, as set by menu group 1.
	 */
	static int step, step2, offsetX, offsetY, width, height, music = 1;
	MediaPlayer musicPlayer;
	SpaceView view;	
	SharedPreferences pref;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		// create view
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		// The step sizes scale with screen width: a 480-pixel width gives step 16 and step2 32.
		// The touch offsets put the ship's target above and left of the finger.
		step = width / 30;
		step2 = step * 2;
		offsetX = width / 16;
		offsetY = width / 4;
		view = new SpaceView(this);
		view.setKeepScreenOn(true);
		setContentView(view);
				
		// Use music volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Try to get settings
		try {
			pref = getSharedPreferences("space", 0);
			music = pref.getInt("music", 1);
			int hiscore = pref.getInt("hiscore", 0);
			SpaceView.hiscore = hiscore;
			// The "easy" preference holds the difficulty level, which defaults to 1.
			SpaceView.dlevel = pref.getInt("easy", 1);
			view.setHiScore(hiscore);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// start music
		if (SpaceView.game == SpaceView.PLAY && music > 0 && musicPlayer != null) {
			try {
				musicPlayer.start();
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
						
		// pause music
		if (music > 0 && musicPlayer != null) {
			try {
				musicPlayer.pause();
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}		
	}	

	@Override
	protected void onDestroy() {
		// Releases audio before saving the settings and high score, so the saved values are the
		// ones in force at exit.
		super.onDestroy();
		stopMusic();
		view.stopSound();
		
		// Save easy, music and hiscore
		try {
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("music", music);
			editor.putInt("easy", SpaceView.dlevel);
			editor.putInt("hiscore", SpaceView.hiscore);
			editor.commit();
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * Always replaces any current player with a new one, so a music change from the menu takes
	 * effect at once.
	 */
	private void playMusic() {
		stopMusic();
		if (music > 0) {
			musicPlayer = MediaPlayer.create(this, R.raw.photonix);
			if (musicPlayer != null) {
				musicPlayer.setLooping(true);
				musicPlayer.start();
			}
		}
	}
	private void stopMusic() {
		if (musicPlayer != null) {
			try {
				musicPlayer.stop();
				musicPlayer.release();
				musicPlayer = null;
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}		
	} 
	
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		boolean ret = false;
		// The trackball works only during play and when stage is non-zero. Each motion moves the
		// ship by the relative movement times the ship size, clamped so the whole ship stays on
		// screen.
		if (SpaceView.game == SpaceView.PLAY && SpaceView.stage != 0) {
			int action = event.getAction();
			Spaceship ship = view.ship;
			if (action == MotionEvent.ACTION_MOVE) {
				int ss = Spaceship.size;
				int sw = width - ss;
				int sh = height - ss;
				ship.x += (int)(event.getX() * ss);
				if (ship.x < 0) {
					ship.x = 0;
				} else if (ship.x > sw) {
					ship.x = sw;
				}
				ship.y += (int)(event.getY() * ss);
				if (ship.y < 0) {
					ship.y = 0;
				} else if (ship.y > sh) {
					ship.y = sh;
				}
				// Rolling the trackball fires, and any other trackball action stops firing.
				ship.fire = true;
			} else {
				ship.fire = false;
			}
			ret = true;
		}
		return ret;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The WIN and OVER branches act the same on the centre key.
		switch (SpaceView.game) {
		default:
			break;
		case SpaceView.TITLE:
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				playMusic();
				view.startGame();
				return true;
			}
			break;
		case SpaceView.PLAY:					
			Spaceship ship = view.ship;					
			// Fire is set before the key is examined, and it is cleared again only for keys that
			// are not handled.
			ship.fire = true;	
			
			if (keyCode == KeyEvent.KEYCODE_CALL || keyCode == KeyEvent.KEYCODE_ENDCALL) {
				// fire
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				ship.y -= step2;
				if (ship.y < 0) {
					ship.y = 0;
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				ship.y += step2;
				if (ship.y > height - Spaceship.size) {
					ship.y = height - Spaceship.size;
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				ship.x -= step2;
				if (ship.x < 0) {
					ship.x = 0;
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				ship.x += step2;
				if (ship.x > width - Spaceship.size) {
					ship.x = width - Spaceship.size;
				}
			} else {
				// An unhandled key stops firing and falls through to the default handler.
				ship.fire = false;
				break;
			}
			return true;
		case SpaceView.WIN:		
			// WIN and OVER both return to the title on the centre key.
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				stopMusic();
				view.showTitle();
			}
			break;
		case SpaceView.OVER:		
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				stopMusic();
				view.showTitle();
			}
			break;
		}		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Touches are always consumed, whatever the state.
		switch (SpaceView.game) {
		case SpaceView.TITLE:
			if (action == MotionEvent.ACTION_DOWN) {
				playMusic();
				view.startGame();
			}
			break;
		case SpaceView.PLAY:				
			Spaceship ship = view.ship;
			switch (action) {
			default:
				break;
			case MotionEvent.ACTION_DOWN:
				ship.fire = true;
				break;
			case MotionEvent.ACTION_UP:
				ship.fire = false;
				break;
			case MotionEvent.ACTION_MOVE:

				if (SpaceView.stage != 0) {
					int targetX = (int)event.getX();
					int targetY = (int)event.getY();

					// The ship moves toward the offset touch point in steps. With step 16, target
					// 100 and ship at 50, it goes 50 to 82 to 98, then stays, because it is within
					// one step of the target.
					if (targetX >= offsetX) {
						int x = ship.x;							
						targetX -= offsetX;
						int sw = width - Spaceship.size - 20;
						// Rightward moves stop once x passes the screen width minus the ship minus
						// 20, while leftward moves are not bounded here.
						if (x <= targetX - step2 && x <= sw) {
							x += step2;
						} else if (x >= targetX + step2) {
							x -= step2;
						} else if (x <= targetX - step && x <= sw) {
							x += step;
						} else if (x >= targetX + step) {
							x -= step;
						}								
						ship.x = x;
					}
					// Vertical moves use the same two-speed stepping, with no clamping to the
					// screen.
					if (targetY >= offsetY) {
						int y = ship.y;
						targetY -= offsetY;
						if (y < targetY - step2) {
							y += step2;
						} else if (y > targetY + step2) {
							y -= step2;
						} else if (y < targetY - step) {
							y += step;
						} else if (y > targetY + step) {
							y -= step;
						}
						ship.y = y;
					}
				}				
				break;
			}
			return true;									
		case SpaceView.WIN:		
			if (action == MotionEvent.ACTION_DOWN) {
				stopMusic();
				view.showTitle();
			}
			break;
		case SpaceView.OVER:		
			if (action == MotionEvent.ACTION_DOWN) {
				stopMusic();
				view.showTitle();
			}
			break;
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu
		super.onCreateOptionsMenu(menu);
		// Group 0 items set the difficulty level to ids 0, 1 and 2. Group 1 items set the music
		// flag to 0 or 1. Group 2 opens the store page.
		menu.add(0, 0, 0, R.string.hard).setIcon(R.drawable.prfire);
		menu.add(0, 1, 1, R.string.standard).setIcon(R.drawable.psfire);
		menu.add(0, 2, 2, R.string.easy).setIcon(R.drawable.ptfire);
		menu.add(1, 0, 3, R.string.mute).setIcon(R.drawable.music);
		menu.add(1, 1, 4, R.string.music).setIcon(R.drawable.music);
		menu.add(2, 0, 5, R.string.spacewar).setIcon(R.drawable.spacewar);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean ret = true;
		// Opening the menu during play toggles pause (PLAY to PAUSE and back) and returns false so
		// no menu appears. The menu shows only outside play.
		switch (SpaceView.game) {
		default:
			ret = true;
			break;
		case SpaceView.PLAY:
			SpaceView.game = SpaceView.PAUSE;
			if (music > 0) {
				try {
					musicPlayer.pause();
				} catch (Exception exp) {
					exp.printStackTrace();
				}
			}
			ret = false;
			break;
		case SpaceView.PAUSE:
			SpaceView.game = SpaceView.PLAY;
			if (music > 0) {
				try {
					musicPlayer.start();
				} catch (Exception exp) {
					exp.printStackTrace();
				}
			}		
			ret = false;
			break;
		}
		return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The group picks the setting and the item id is its new value, matching the ids added in
		// onCreateOptionsMenu().
		int gid = item.getGroupId();
		int id = item.getItemId();
		if (gid == 0) {
			SpaceView.dlevel = id;
		} else if (gid == 1) {
			music = id;
			// On the title screen the music choice is only stored; it takes effect when the next
			// game starts.
			if (SpaceView.game != SpaceView.TITLE) {
				playMusic();
			}
		} else {	
			String url = "market://details?id=mimetix.spacewarhd";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		}
		return true;
	}
}
