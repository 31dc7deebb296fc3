package co.teldanex.darcade.data;

import io.syremex.api.Files;
import io.syremex.collections.Array;
import io.syremex.files.AssetFileAdapter;
import io.syremex.files.DataFile;

import java.io.IOException;

/**
 * Saved progress: one entry per chapter and per challenge, made on first use. save() writes the
 * file back to the directory GameDataUtils read it from.
 */
public class GameData extends AssetFileAdapter<GameData> {

	private final Array<Chapter> chapters = new Array<>(1);
	private final Array<Challenge> challenges = new Array<>(1);

	private Files files;
	private String dir;

	void setLocation(Files files, String dir) {
		this.files = files;
		this.dir = dir;
	}

	public Chapter chapter(int index) {
		while (chapters.size() <= index) chapters.add(new Chapter());
		return chapters.get(index);
	}

	public Challenge challenge(int index) {
		while (challenges.size() <= index) challenges.add(new Challenge());
		return challenges.get(index);
	}

	@Override
	public void save() {
		saveTo(files, dir);
	}

	@Override
	public String extension() {
		return ".gd";
	}

	@Override
	public void write(DataFile file) throws IOException {
		file.writeInt(chapters.size());
		for (int i = 0; i < chapters.size(); i++) {
			Chapter chapter = chapters.get(i);
			file.writeBoolean(chapter.completed);
			file.writeInt(chapter.views);
			file.writeInt(chapter.skipped);
			file.writeInt(chapter.extra);
		}
		file.writeInt(challenges.size());
		for (int i = 0; i < challenges.size(); i++) {
			Challenge challenge = challenges.get(i);
			file.writeBoolean(challenge.completed);
			file.writeLong(challenge.bestMillis);
		}
	}

	@Override
	public void read(DataFile file) throws IOException {
		chapters.clear();
		for (int i = file.readInt(); i > 0; i--) {
			Chapter chapter = new Chapter();
			chapter.completed = file.readBoolean();
			chapter.views = file.readInt();
			chapter.skipped = file.readInt();
			chapter.extra = file.readInt();
			chapter.stagedViews = chapter.views;
			chapters.add(chapter);
		}
		challenges.clear();
		for (int i = file.readInt(); i > 0; i--) {
			Challenge challenge = new Challenge();
			challenge.completed = file.readBoolean();
			challenge.bestMillis = file.readLong();
			challenges.add(challenge);
		}
	}

	/**
	 * Progress of a chapter: the most views collected up to a checkpoint or to the end, and how
	 * the chapter was last completed.
	 */
	public static class Chapter {

		private boolean completed;
		private int views;
		private int stagedViews;
		private int skipped;
		private int extra;

		/**
		 * Stages the views of the current run; commit keeps them if they beat the saved count.
		 */
		public void onViewsChange(int views) {
			stagedViews = views;
		}

		public boolean hasChanges() {
			return stagedViews > views;
		}

		public void commit() {
			views = Math.max(views, stagedViews);
		}

		/**
		 * Marks the chapter completed with the run's views (the saved count only grows), the
		 * number of skipped areas and a third value kept as given.
		 */
		public void setCompleted(int views, int skipped, int extra) {
			completed = true;
			this.views = Math.max(this.views, views);
			this.skipped = skipped;
			this.extra = extra;
		}
	}

	/**
	 * Progress of a challenge: whether it was completed and its best time.
	 */
	public static class Challenge {

		private boolean completed;
		private long bestMillis;

		public void setCompleted(long elapsedMillis) {
			bestMillis = completed ? Math.min(bestMillis, elapsedMillis) : elapsedMillis;
			completed = true;
		}
	}
}
