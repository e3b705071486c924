/*
 * Builds the game's data at start-up. It registers sprite sheets and frames with one shared tile
 * registry, then reads text data files listed in Android typed-array resources and hands each
 * file's text to a parser that fills a collection on the GameState. loadAll drives a fixed order:
 * sprites and frames, visual effects and skills, then item categories, actor conditions, items,
 * drop lists, quests, conversation lists, monsters, TMX maps and finally the world map. Later
 * parsers are built from collections filled by earlier steps. The static helpers pick a charset
 * from a byte-order mark and collapse a raw resource into one string. One static checkpoint
 * timestamp is shared by loadAll and logElapsed, so each phase logs its own duration.
 */
package com.bririnex.shurpg;

import android.content.res.Resources;
import android.content.res.TypedArray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collection;

/**
 * loads resources from XML files and images at start-up and translates them to game objects with attributes
 */
public final class ResourceLoader {
	/** used to measure time it needs to initialize objects */
	private static long lastCheckpointMillis;

	/** Returns a reader with the correct charset for this resource file */
	public static Reader detectCharsetReader(InputStream inputStream) throws IOException {
		// The mark limit of 3 matches the longest byte-order mark tested below, the three-byte
		// UTF-8 mark EF BB BF. A reset after at most three reads therefore stays inside the marked
		// range and returns to the first byte.
		inputStream.mark(3);
		// read() returns an unsigned value from 0 to 255, or -1 at end of stream, so the
		// comparisons with 0xFF, 0xFE and so on need no masking. A stream shorter than two bytes
		// yields -1 here and matches none of the marks, ending in the reset branch.
		int b1 = inputStream.read();
		int b2 = inputStream.read();
		// FF FE is the UTF-16 little-endian mark. Both marker bytes stay consumed, with no reset,
		// so the returned reader starts at the first real character and the mark never shows up in
		// the decoded text.
		if (b1 == 0xFF && b2 == 0xFE) {
			return new InputStreamReader(inputStream, "UTF-16LE");
		} else if (b1 == 0xFE && b2 == 0xFF) {
			// FE FF is the big-endian mark. As in the branch above, the two bytes stay consumed.
			// Only two bytes were read on this path, so nothing beyond the mark is lost.
			return new InputStreamReader(inputStream, "UTF-16BE");
		} else {
			// A third byte is read only when the first two are not a UTF-16 mark, because the
			// UTF-8 mark is the only one of three bytes.
			int b3 = inputStream.read();
			if (b1 == 0xEF && b2 == 0xBB && b3 == 0xBF) {
				// All three bytes of EF BB BF have been consumed, so the UTF-8 reader begins right
				// after the mark.
				return new InputStreamReader(inputStream, "UTF-8");
			} else { // no BOM found: reset to the start and use the default charset
				// Example: a file starting with '<' (0x3C) fails every test after three bytes were
				// read. The reset rewinds those bytes, so '<' is still the first character the
				// reader decodes.
				inputStream.reset();
				return new InputStreamReader(inputStream);
			}
		}
	}

	/**
	 * reads the content of a raw resource into one String, joining the lines without separators
	 */
	public static String readRawResourceText(Resources res, int resource) throws IOException {
		// Opening the resource and probing the mark both sit outside the try, so exceptions from
		// them go to the caller rather than to the catch below. readTextResourceAt turns an
		// IOException from these two steps into null.
		InputStream in = res.openRawResource(resource);
		// detectCharsetReader has already consumed any byte-order mark before the buffer is added,
		// so readLine never returns the marker bytes as part of the first line.
		BufferedReader buf = new BufferedReader(detectCharsetReader(in));
		// 1000 is only the starting capacity. The builder grows as needed for longer files.
		StringBuilder sb = new StringBuilder(1000);
		try {
			String line;
			// readLine strips \n, \r and \r\n terminators and the builder adds nothing between
			// lines, so lines "a" and "b" become "ab". An empty resource never enters the loop and
			// gives the empty string.
			while ((line = buf.readLine()) != null) {
				sb.append(line);
			}
			// Closing the BufferedReader also closes the InputStreamReader and stream it wraps.
			// in.close() is then called on that same stream. Both closes run only when every line
			// was read without an IOException.
			buf.close();
			in.close();
		} catch (IOException ex) {
			// A read failure is logged with the numeric resource ID and reported as an empty
			// string instead of an exception. A failed read and an empty file therefore look the
			// same to the caller.
			GameLog.log("ERROR: Reading from resource " + resource + " failed. " + ex.toString());
			return "";
		}
		return sb.toString();
	}

	/**
	 * wrapper for loading a resource file at a given index of a TypedArray
	 *
	 * @param res              used to read the file
	 * @param resourceFileIds IDs of the resource files
	 * @param index            index of the text resource to load
	 *
	 * @return content of the text file as String, or null if it could not be read
	 */
	public static String readTextResourceAt(Resources res, TypedArray resourceFileIds, int index) {
		try {
			// getResourceId returns the default -1 when the entry at index is not a resource
			// reference. That -1 is passed on unchanged as the raw resource ID to open.
			return readRawResourceText(res, resourceFileIds.getResourceId(index, -1));
		} catch (IOException e) {
			// Only IOException is caught here. Its stack trace goes to standard error and control
			// falls through to return null. Resources.NotFoundException is unchecked, is not
			// caught and reaches the caller.
			e.printStackTrace();
		}
		// The loops in loadAll hand this value straight to the collections' load methods. A file
		// that could not be opened or probed reaches them as null, and one whose lines failed to
		// read reaches them as "".
		return null;
	}

	/**
	 * Needs a GameState whose mapData already holds tileSize and tilesetPaths, because both are
	 * read before anything is loaded. Each phase ends with logElapsed, so the log gets one line
	 * per phase plus a final total.
	 */
	public static void loadAll(GameState gameState, Resources res) {
		// Sets the start of the total and the shared checkpoint in one step, so the first
		// logElapsed call ("prepareTilesets") measures from this same moment.
		long startMillis = lastCheckpointMillis = System.currentTimeMillis();
		int tileSize = gameState.mapData.tileSize;
		// One AssetLoader is passed to every parser that takes assets. It is released only at the
		// very end, after the last of those parsers has run.
		AssetLoader assets = new AssetLoader(res.getAssets(), res);
		// The registry starts from the map data's tileset paths. Every register and addFrame call
		// below, and each parser constructed with tiles, share this one instance.
		TileImageRegistry tiles = new TileImageRegistry(gameState.mapData.tilesetPaths);

		// Registration runs in full first, so each drawable passed to addFrame below has already
		// been registered in this registry, even those registered near the end of registerSprites.
		registerSprites(tiles, tileSize);

		// This first checkpoint covers creating the loaders and registry and every register call
		// in registerSprites.
		logElapsed("prepareTilesets");
		
		// Each second argument stays inside the grid registered for its sheet. char_hero and the
		// four selection images have 1 by 1 grids and get 0. ui_icon_equipment is 1 by 1 and gets
		// 0. ui_quickslots, 2 by 1, gets 1 and then 0. ui_selections, 5 by 1, gets 4, its last
		// cell.
		tiles.addFrame(R.drawable.char_hero, 0);
		tiles.addFrame(R.drawable.ui_selectionszise2, 0);
		tiles.addFrame(R.drawable.ui_selectionshuang, 0);
		tiles.addFrame(R.drawable.ui_icon_equipment, 0);
		tiles.addFrame(R.drawable.ui_quickslots, 1);
		tiles.addFrame(R.drawable.ui_quickslots, 0);
		tiles.addFrame(R.drawable.ui_selectionszise1, 0);
		tiles.addFrame(R.drawable.ui_selectionshong, 0);
		tiles.addFrame(R.drawable.ui_selections, 4);
		// Five passes add indices 0 to 4 and 8 to 12 of ui_splatters1, whose grid is 8 by 2, so
		// every index stays below its 16 cells. For example, i = 4 adds 4 and 12. That makes ten
		// calls in total.
		for (int i = 0; i < 5; i++) {
			tiles.addFrame(R.drawable.ui_splatters1, i);
			tiles.addFrame(R.drawable.ui_splatters1, i + 8);
		}
		tiles.addFrame(R.drawable.ui_selectionshuang, 0);
		tiles.addFrame(R.drawable.ui_selectionshong, 0);
		tiles.addFrame(R.drawable.ui_selectionszise1, 0);
		tiles.addFrame(R.drawable.ui_selectionszise2, 0);

		// Visual effects are loaded from the registry only after all frames above have been added
		// to it.
		gameState.visualEffects.load(tiles);
		logElapsed("VisualEffectLoader");

		// Skills are initialised from no resource file at this point. They are set up before any
		// data file is parsed.
		gameState.skillTable.initSkills();
		logElapsed("SkillLoader");

		// --- load data files
		ItemCategoryParser itemCategoryParser = new ItemCategoryParser(assets);
		// Every data phase follows one pattern. It obtains the typed array that lists the files,
		// feeds each file's text through the phase's parser into the matching GameState
		// collection, then recycles the array. A TypedArray must not be read after recycle, so
		// every getResourceId call comes before it.
		final TypedArray itemCategoriesRes = res.obtainTypedArray(R.array.loadresource_itemcategories);
		for (int i = 0; i < itemCategoriesRes.length(); i++) {
			// Whatever readTextResourceAt returns, text, "" or null, is handed to load as is.
			// There is no check between reading and loading.
			gameState.itemCategories.load(itemCategoryParser, readTextResourceAt(res, itemCategoriesRes, i));
		}
		itemCategoriesRes.recycle();
		logElapsed("ItemCategoryParser");

		// The conditions parser receives the registry filled above together with the assets, so
		// all sprite registrations and frames exist before any condition file is parsed.
		ActorConditionsParser actorConditionsParser = new ActorConditionsParser(tiles, assets);
		final TypedArray actorConditionsRes = res.obtainTypedArray(R.array.loadresource_actorconditions);
		for (int i = 0; i < actorConditionsRes.length(); i++) {
			gameState.actorConditions.load(actorConditionsParser, readTextResourceAt(res, actorConditionsRes, i));
		}
		actorConditionsRes.recycle();
		logElapsed("ActorConditionsTypeParser");

		// First of two loadDynamicTiles calls. It follows the condition files; the second runs
		// after the maps are transformed.
		tiles.loadDynamicTiles();
		// mapData loads its own resources here, after conditions and before items, drop lists and
		// maps are parsed.
		gameState.mapData.load(res);

		// The item parser takes the condition and category collections filled above, so this phase
		// has to stay after those two loops.
		ItemTypeParser itemTypeParser = new ItemTypeParser(tiles, gameState.actorConditions, gameState.itemCategories, assets);
		final TypedArray itemsRes = res.obtainTypedArray(R.array.loadresource_items);
		for (int i = 0; i < itemsRes.length(); i++) {
			gameState.items.load(itemTypeParser, readTextResourceAt(res, itemsRes, i));
		}
		itemsRes.recycle();
		logElapsed("ItemTypeParser");

		// Drop lists are parsed against gameState.items, so they come after the item phase.
		DropListParser dropListParser = new DropListParser(gameState.items);
		final TypedArray droplistsRes = res.obtainTypedArray(R.array.loadresource_droplists);
		for (int i = 0; i < droplistsRes.length(); i++) {
			gameState.dropLists.load(dropListParser, readTextResourceAt(res, droplistsRes, i));
		}
		droplistsRes.recycle();
		logElapsed("DropListParser");

		// The quest parser takes only the assets and none of the GameState collections, unlike the
		// item, drop-list and monster parsers.
		QuestParser questParser = new QuestParser(assets);
		final TypedArray questsRes = res.obtainTypedArray(R.array.loadresource_quests);
		for (int i = 0; i < questsRes.length(); i++) {
			gameState.quests.load(questParser, readTextResourceAt(res, questsRes, i));
		}
		questsRes.recycle();
		logElapsed("QuestParser");

		ConversationListParser listParser = new ConversationListParser(assets);
		final TypedArray listsRes = res.obtainTypedArray(R.array.loadresource_conversationlists);
		for (int i = 0; i < listsRes.length(); i++) {
			// A new ConversationListReader is created for each file. Its parsed collection of
			// strings is stored under the typed-array entry's resource ID, which is -1 if the
			// entry is not a reference. This is the only phase that uses the resource ID as a key
			// instead of calling a load method.
			final Collection<String> list = new ConversationListReader().parse(listParser, readTextResourceAt(res, listsRes, i));
			// The ID is read here, before recycle at the end of the loop, as the TypedArray
			// contract requires.
			gameState.conversations.put(listsRes.getResourceId(i, -1), list);
		}
		listsRes.recycle();
		logElapsed("ConversationListParser");

		// Monsters are parsed with drop lists, conditions and the tile registry, so this phase
		// stays after all three are ready.
		MonsterTypeParser monsterTypeParser = new MonsterTypeParser(gameState.dropLists, gameState.actorConditions, tiles, assets);
		final TypedArray monstersRes = res.obtainTypedArray(R.array.loadresource_monsters);
		for (int i = 0; i < monstersRes.length(); i++) {
			// Monster definitions go into gameState.cards, the collection later handed to the map
			// reader.
			gameState.cards.load(monsterTypeParser, readTextResourceAt(res, monstersRes, i));
		}
		monstersRes.recycle();
		logElapsed("MonsterTypeParser");

		// One reader gathers every map file. The three-argument read calls in the loop only feed
		// it, and the two-argument read afterwards returns the maps.
		TmxMapReader mapReader = new TmxMapReader();
		final TypedArray mapsRes = res.obtainTypedArray(R.array.loadresource_maps);
		for (int i = 0; i < mapsRes.length(); i++) {
			final int mapId = mapsRes.getResourceId(i, -1);
			// getResourceEntryName gives the resource's entry name without the package or type
			// prefix. That name is passed to the reader together with the ID.
			final String mapName = res.getResourceEntryName(mapId);
			mapReader.read(res, mapId, mapName);
		}
		mapsRes.recycle();
		logElapsed("TMXMapReader");
		// Maps are built only once all map files are read and cards and dropLists are filled,
		// since both collections go into this read.
		gameState.worldMap.setMaps(mapReader.read(gameState.cards, gameState.dropLists));
		// transformMaps follows setMaps, and the second loadDynamicTiles call follows
		// transformMaps. Each step is timed separately.
		tiles.transformMaps();
		logElapsed("mapReader.transformMaps");
		tiles.loadDynamicTiles();
		logElapsed("DynamicTileLoader");
		// The world map XML is parsed after setMaps, so it works on a world map that already holds
		// the maps built above.
		WorldMapParser.parse(res, R.xml.worldmap, gameState.worldMap);
		logElapsed("WorldMapParser");
		// Every parser given assets has finished by now. WorldMapParser, the last step, reads
		// through res rather than assets.
		assets.release();

		// The total uses startMillis rather than the checkpoint, so it covers every phase,
		// including the untimed mapData load.
		GameLog.log("ResourceLoader ran for " + (System.currentTimeMillis() - startMillis) + " ms.");
	}

	/** registers every sprite image with its frame layout; the sizeAxB dimensions are multiples of the tile size */
	private static void registerSprites(TileImageRegistry tiles, int ts) {
		// Each sizeAxB pair is computed once from ts and shared by many register calls below. The
		// first value is A times ts and the second is B times ts: with ts = 32, size1x1 is (32,
		// 32), size4x4 is (128, 128) and size2x3 is (64, 96).
		final StatLimits size1x1 = new StatLimits(ts, ts);
		final StatLimits size2x2 = new StatLimits(ts * 2, ts * 2);
		final StatLimits size2x3 = new StatLimits(ts * 2, ts * 3);
		final StatLimits size3x2 = new StatLimits(ts * 3, ts * 2);
		final StatLimits size4x3 = new StatLimits(ts * 4, ts * 3);
		final StatLimits size3x3 = new StatLimits(ts * 3, ts * 3);
		final StatLimits size6x8 = new StatLimits(ts * 6, ts * 8);
		final StatLimits size4x4 = new StatLimits(ts * 4, ts * 4);
		final StatLimits size4x5 = new StatLimits(ts * 4, ts * 5);
		final StatLimits size5x4 = new StatLimits(ts * 5, ts * 4);
		final StatLimits size5x5 = new StatLimits(ts * 5, ts * 5);
		final StatLimits size5x3 = new StatLimits(ts * 5, ts * 3);
		final StatLimits size4x2 = new StatLimits(ts * 4, ts * 2);
		final StatLimits size3x4 = new StatLimits(ts * 3, ts * 4);
		final StatLimits size5x8 = new StatLimits(ts * 5, ts * 8);
		// With ts = 32, size6x10 is (192, 320) and size10x8 is (320, 256). These are the largest
		// pairs here.
		final StatLimits size6x10 = new StatLimits(ts * 6, ts * 10);
		final StatLimits size6x6 = new StatLimits(ts * 6, ts * 6);
		final StatLimits size6x4 = new StatLimits(ts * 6, ts * 4);
		final StatLimits size6x5 = new StatLimits(ts * 6, ts * 5);
		final StatLimits size4x6 = new StatLimits(ts * 4, ts * 6);
		final StatLimits size5x6 = new StatLimits(ts * 5, ts * 6);
		final StatLimits size10x8 = new StatLimits(ts * 10, ts * 8);
		final StatLimits size6x9 = new StatLimits(ts * 6, ts * 9);

		// Unlike the size pairs, the grid pairs are plain counts and are not scaled by ts. Several
		// calls below build equal pairs inline, such as new StatLimits(1, 1).
		final StatLimits grid2x2 = new StatLimits(2, 2);
		final StatLimits grid1x1 = new StatLimits(1, 1);
		final StatLimits grid2x1 = new StatLimits(2, 1);
		final StatLimits grid3x1 = new StatLimits(3, 1);
		final StatLimits grid6x1 = new StatLimits(6, 1);
		final StatLimits grid7x1 = new StatLimits(7, 1);

		final StatLimits grid20x12 = new StatLimits(20, 12);
		final StatLimits grid16x8 = new StatLimits(16, 8);
		final StatLimits grid16x7 = new StatLimits(16, 7);

		// Each call passes, in order, the drawable ID, a name string, a grid pair and a size pair.
		// The eight hero sheets all use a 1 by 1 grid with the 4x4 size.
		tiles.register(R.drawable.char_hero, "char_hero", grid1x1, size4x4);
		tiles.register(R.drawable.char_hero11, "char_hero11", grid1x1, size4x4);
		tiles.register(R.drawable.char_hero22, "char_hero22", grid1x1, size4x4);
		tiles.register(R.drawable.char_hero33, "char_hero33", grid1x1, size4x4);
		tiles.register(R.drawable.char_hero44, "char_hero44", grid1x1, size4x4);
		tiles.register(R.drawable.char_hero55, "char_hero55", grid1x1, size4x4);
		tiles.register(R.drawable.char_hero66, "char_hero66", grid1x1, size4x4);
		tiles.register(R.drawable.char_hero77, "char_hero77", grid1x1, size4x4);

		// The twelve fabao sheets repeat the hero layout: a 1 by 1 grid at four tiles in each
		// value.
		tiles.register(R.drawable.fabao01, "fabao01", grid1x1, size4x4);
		tiles.register(R.drawable.fabao02, "fabao02", grid1x1, size4x4);
		tiles.register(R.drawable.fabao03, "fabao03", grid1x1, size4x4);
		tiles.register(R.drawable.fabao04, "fabao04", grid1x1, size4x4);
		tiles.register(R.drawable.fabao05, "fabao05", grid1x1, size4x4);
		tiles.register(R.drawable.fabao06, "fabao06", grid1x1, size4x4);
		tiles.register(R.drawable.fabao07, "fabao07", grid1x1, size4x4);
		tiles.register(R.drawable.fabao08, "fabao08", grid1x1, size4x4);
		tiles.register(R.drawable.fabao09, "fabao09", grid1x1, size4x4);
		tiles.register(R.drawable.fabao10, "fabao10", grid1x1, size4x4);
		tiles.register(R.drawable.fabao11, "fabao11", grid1x1, size4x4);
		tiles.register(R.drawable.fabao12, "fabao12", grid1x1, size4x4);

		// The five emo images are single cells at one tile.
		tiles.register(R.drawable.items_emo1, "items_emo1", grid1x1, size1x1);
		tiles.register(R.drawable.items_emo2, "items_emo2", grid1x1, size1x1);
		tiles.register(R.drawable.items_emo3, "items_emo3", grid1x1, size1x1);
		tiles.register(R.drawable.items_emo4, "items_emo4", grid1x1, size1x1);
		tiles.register(R.drawable.items_emo5, "items_emo5", grid1x1, size1x1);

		// Sheets with several cells get an inline pair. actorconditions_calnoro is 3 by 1 at one
		// tile, the same values as grid3x1.
		tiles.register(R.drawable.actorconditions_calnoro, "actorconditions_calnoro", new StatLimits(3, 1), size1x1);

		// Item strips keep the second grid value at 1, so the first value counts the images in the
		// strip: 9 for weapons and potions, 8 for misc1. items_yifu is the exception here with a 7
		// by 2 grid.
		tiles.register(R.drawable.items_weapons, "items_weapons", new StatLimits(9, 1), size1x1);
		tiles.register(R.drawable.items_yifu, "items_yifu", new StatLimits(7, 2), size1x1);
		tiles.register(R.drawable.items_yao, "items_yao", new StatLimits(9, 1), size1x1);
		tiles.register(R.drawable.items_misc1, "items_misc1", new StatLimits(8, 1), size1x1);
		// The nine swuqi sheets share the 8 by 1 grid but use size4x4, four times the tile size in
		// each value, unlike the one-tile strips above.
		tiles.register(R.drawable.items_swuqi01, "items_swuqi01", new StatLimits(8, 1), size4x4);
		tiles.register(R.drawable.items_swuqi02, "items_swuqi02", new StatLimits(8, 1), size4x4);
		tiles.register(R.drawable.items_swuqi03, "items_swuqi03", new StatLimits(8, 1), size4x4);
		tiles.register(R.drawable.items_swuqi04, "items_swuqi04", new StatLimits(8, 1), size4x4);
		tiles.register(R.drawable.items_swuqi05, "items_swuqi05", new StatLimits(8, 1), size4x4);
		tiles.register(R.drawable.items_swuqi06, "items_swuqi06", new StatLimits(8, 1), size4x4);
		tiles.register(R.drawable.items_swuqi07, "items_swuqi07", new StatLimits(8, 1), size4x4);
		tiles.register(R.drawable.items_swuqi08, "items_swuqi08", new StatLimits(8, 1), size4x4);
		tiles.register(R.drawable.items_swuqi09, "items_swuqi09", new StatLimits(8, 1), size4x4);

		// This group switches to size3x3, which is (96, 96) at ts = 32. items_sqita03 is the
		// exception with size4x4.
		tiles.register(R.drawable.items_sxiang01, "items_sxiang01", new StatLimits(8, 1), size3x3);
		tiles.register(R.drawable.items_sxie01, "items_sxie01", new StatLimits(8, 1), size3x3);
		tiles.register(R.drawable.items_syifu01, "items_syifu01", new StatLimits(8, 1), size3x3);
		tiles.register(R.drawable.items_syifu02, "items_syifu02", new StatLimits(8, 1), size3x3);
		tiles.register(R.drawable.items_sjiezi01, "items_sjiezi01", new StatLimits(8, 1), size3x3);

		tiles.register(R.drawable.items_sqita01, "items_sqita01", new StatLimits(8, 1), size3x3);
		tiles.register(R.drawable.items_sqita02, "items_sqita02", new StatLimits(8, 1), size3x3);
		tiles.register(R.drawable.items_sqita03, "items_sqita03", new StatLimits(8, 1), size4x4);

		tiles.register(R.drawable.items_sshou01, "items_sshou01", new StatLimits(8, 1), size3x3);
		tiles.register(R.drawable.items_stou01, "items_stou01", new StatLimits(8, 1), size3x3);

		// map_ entries are registered under names that keep the file extension, .png or .jpg for
		// map_grass. The other entries use the bare drawable name.
		tiles.register(R.drawable.map_huo, "map_huo.png", new StatLimits(2, 2), size1x1);
		tiles.register(R.drawable.map_asignsimg, "map_asignsimg.png", new StatLimits(1, 2), size1x1);
		tiles.register(R.drawable.map_walk, "map_walk.png", new StatLimits(1, 1), size1x1);
		tiles.register(R.drawable.map_box, "map_box.png", new StatLimits(1, 1), size1x1);
		tiles.register(R.drawable.map_fuhuo, "map_fuhuo.png", new StatLimits(2, 2), size1x1);
		tiles.register(R.drawable.map_grass, "map_grass.jpg", new StatLimits(1, 1), size1x1);

		// The two jingshi images are single cells at one tile.
		tiles.register(R.drawable.items_jingshi, "items_jingshi", grid1x1, size1x1);
		tiles.register(R.drawable.items_jingshi0, "items_jingshi0", grid1x1, size1x1);

		// These grids bound the indices used by addFrame in loadAll: 5 by 1 for ui_selections, 2
		// by 1 for ui_quickslots and 8 by 2 for ui_splatters1.
		tiles.register(R.drawable.ui_selections, "ui_selections", new StatLimits(5, 1), size1x1);
		tiles.register(R.drawable.ui_quickslots, "ui_quickslots", grid2x1, size1x1);
		tiles.register(R.drawable.ui_icon_equipment, "ui_icon_equipment", grid1x1, size1x1);
		tiles.register(R.drawable.ui_splatters1, "ui_splatters1", new StatLimits(8, 2), size1x1);

		// actorconditions_1 has the largest grid in the method, 14 by 8, at one tile.
		// actorconditions_2 uses grid3x1.
		tiles.register(R.drawable.actorconditions_1, "actorconditions_1", new StatLimits(14, 8), size1x1);
		tiles.register(R.drawable.actorconditions_2, "actorconditions_2", grid3x1, size1x1);

		tiles.register(R.drawable.items_misc, "items_misc", new StatLimits(14, 4), size1x1);
		tiles.register(R.drawable.items_weapons_2, "items_weapons_2", new StatLimits(7, 1), size1x1);
		tiles.register(R.drawable.monsters_ghost1, "monsters_ghost1", grid1x1, size1x1);

		// The effect sheets all have a second grid value of 2, with 7 or 8 as the first, at one
		// tile.
		tiles.register(R.drawable.effect_blood4, "effect_blood4", new StatLimits(7, 2), size1x1);
		tiles.register(R.drawable.effect_heal2, "effect_heal2", new StatLimits(8, 2), size1x1);
		tiles.register(R.drawable.effect_poison1, "effect_poison1", new StatLimits(8, 2), size1x1);

		// More map sheets keep their file extension in the name. Grids range from 1 by 1 for
		// map_touming up to 8 by 4 for map_rukou1 and 6 by 6 for map_zhuzi.
		tiles.register(R.drawable.map_shadi, "map_shadi.png", new StatLimits(2, 2), size1x1);
		tiles.register(R.drawable.map_rukou, "map_rukou.png", new StatLimits(2, 2), size1x1);
		tiles.register(R.drawable.map_rukou1, "map_rukou1.png", new StatLimits(8, 4), size1x1);
		tiles.register(R.drawable.map_fuhuo1, "map_fuhuo1.png", new StatLimits(2, 2), size1x1);
		tiles.register(R.drawable.map_fuhuo2, "map_fuhuo2.png", new StatLimits(2, 2), size1x1);
		tiles.register(R.drawable.map_touming, "map_touming.png", new StatLimits(1, 1), size1x1);
		tiles.register(R.drawable.map_touming01, "map_touming01.png", new StatLimits(2, 2), size1x1);
		tiles.register(R.drawable.map_dong, "map_dong.png", new StatLimits(6, 4), size1x1);
		tiles.register(R.drawable.map_zhuzi, "map_zhuzi.png", new StatLimits(6, 6), size1x1);
		tiles.register(R.drawable.items_xianglian, "items_xianglian", new StatLimits(5, 1), size1x1);
		tiles.register(R.drawable.map_zhishi, "map_zhishi.png", new StatLimits(1, 2), size1x1);

		// Equipment strips of 6, 7 or 8 images mostly use size3x3. items_xianlian and items_qita02
		// stay at one tile.
		tiles.register(R.drawable.items_lpai, "items_lpai", new StatLimits(8, 1), size3x3);
		tiles.register(R.drawable.items_xianlian, "items_xianlian", new StatLimits(8, 1), size1x1);
		tiles.register(R.drawable.items_qita02, "items_qita02", new StatLimits(8, 1), size1x1);
		tiles.register(R.drawable.items_kuijia, "items_kuijia", new StatLimits(6, 1), size3x3);
		tiles.register(R.drawable.items_toukui, "items_toukui", new StatLimits(6, 1), size3x3);
		tiles.register(R.drawable.items_hushou, "items_hushou", new StatLimits(6, 1), size3x3);
		tiles.register(R.drawable.items_xiezi, "items_xiezi", new StatLimits(7, 1), size3x3);

		// The njian and njiezi strips are 8 by 1 at one tile, while items_nyao01 uses size3x3.
		tiles.register(R.drawable.items_njian01, "items_njian01", new StatLimits(8, 1), size1x1);
		tiles.register(R.drawable.items_njian02, "items_njian02", new StatLimits(8, 1), size1x1);

		tiles.register(R.drawable.items_njiezi01, "items_njiezi01", new StatLimits(8, 1), size1x1);
		tiles.register(R.drawable.items_nyao01, "items_nyao01", new StatLimits(8, 1), size3x3);

		// Gem, ring, ornament, clothing and set strips from here on share the 8 by 1 grid with
		// size3x3.
		tiles.register(R.drawable.items_nbaoshi01, "items_nbaoshi01", new StatLimits(8, 1), size3x3);
		tiles.register(R.drawable.items_jiezi01, "items_jiezi01", new StatLimits(8, 1), size3x3);

		tiles.register(R.drawable.items_mshous01, "items_mshous01", new StatLimits(8, 1), size3x3);
		tiles.register(R.drawable.items_mshous02, "items_mshous02", new StatLimits(8, 1), size3x3);
		tiles.register(R.drawable.items_yu01, "items_yu01", new StatLimits(8, 1), size3x3);

		tiles.register(R.drawable.items_myifu01, "items_myifu01", new StatLimits(8, 1), size3x3);
		tiles.register(R.drawable.items_myifu02, "items_myifu02", new StatLimits(8, 1), size3x3);
		tiles.register(R.drawable.items_myifu03, "items_myifu03", new StatLimits(8, 1), size3x3);

		tiles.register(R.drawable.items_taozhuang01, "items_taozhuang01", new StatLimits(8, 1), size3x3);
		tiles.register(R.drawable.items_taozhuang02, "items_taozhuang02", new StatLimits(8, 1), size3x3);

		tiles.register(R.drawable.items_xiezi02, "items_xiezi02", new StatLimits(8, 1), size3x3);

		tiles.register(R.drawable.items_shou01, "items_shou01", new StatLimits(8, 1), size3x3);
		tiles.register(R.drawable.items_tou01, "items_tou01", new StatLimits(8, 1), size3x3);
		tiles.register(R.drawable.items_hunzb01, "items_hunzb01", new StatLimits(8, 1), size3x3);

		// Strips of 7, and 6 for items_kuijia02, mix one-tile and three-tile sizes.
		tiles.register(R.drawable.items_nshiwu, "items_nshiwu", new StatLimits(7, 1), size1x1);
		tiles.register(R.drawable.items_zhuangtai, "items_zhuangtai", new StatLimits(7, 1), size1x1);
		tiles.register(R.drawable.items_nqita, "items_nqita", new StatLimits(7, 1), size3x3);
		tiles.register(R.drawable.items_kuijia02, "items_kuijia02", new StatLimits(6, 1), size1x1);

		// The wangjian sheets are single images whose size grows through the series: 4x4 for 01 to
		// 05, 4x6 for 06 to 13, then 5x8, 6x10 and 6x8 from 14 on.
		tiles.register(R.drawable.wangjian01, "wangjian01", grid1x1, size4x4);
		tiles.register(R.drawable.wangjian02, "wangjian02", grid1x1, size4x4);
		tiles.register(R.drawable.wangjian03, "wangjian03", grid1x1, size4x4);
		tiles.register(R.drawable.wangjian04, "wangjian04", grid1x1, size4x4);
		tiles.register(R.drawable.wangjian05, "wangjian05", grid1x1, size4x4);
		tiles.register(R.drawable.wangjian06, "wangjian06", grid1x1, size4x6);
		tiles.register(R.drawable.wangjian07, "wangjian07", grid1x1, size4x6);
		tiles.register(R.drawable.wangjian08, "wangjian08", grid1x1, size4x6);
		tiles.register(R.drawable.wangjian09, "wangjian09", grid1x1, size4x6);
		tiles.register(R.drawable.wangjian10, "wangjian10", grid1x1, size4x6);
		tiles.register(R.drawable.wangjian11, "wangjian11", grid1x1, size4x6);
		tiles.register(R.drawable.wangjian12, "wangjian12", grid1x1, size4x6);
		tiles.register(R.drawable.wangjian13, "wangjian13", grid1x1, size4x6);
		tiles.register(R.drawable.wangjian14, "wangjian14", grid1x1, size5x8);
		tiles.register(R.drawable.wangjian15, "wangjian15", grid1x1, size6x10);
		tiles.register(R.drawable.wangjian16, "wangjian16", grid1x1, size6x10);
		tiles.register(R.drawable.wangjian17, "wangjian17", grid1x1, size5x8);
		tiles.register(R.drawable.wangjian18, "wangjian18", grid1x1, size6x8);
		tiles.register(R.drawable.wangjian19, "wangjian19", grid1x1, size6x8);
		tiles.register(R.drawable.wangjian20, "wangjian20", grid1x1, size5x8);
		tiles.register(R.drawable.wangjian21, "wangjian21", grid1x1, size6x8);
		tiles.register(R.drawable.wangjian22, "wangjian22", grid1x1, size6x8);

		// All 33 wxren sheets, 01 to 33, use the 1 by 1 grid with size4x4.
		tiles.register(R.drawable.wxren01, "wxren01", grid1x1, size4x4);
		tiles.register(R.drawable.wxren02, "wxren02", grid1x1, size4x4);
		tiles.register(R.drawable.wxren03, "wxren03", grid1x1, size4x4);
		tiles.register(R.drawable.wxren04, "wxren04", grid1x1, size4x4);
		tiles.register(R.drawable.wxren05, "wxren05", grid1x1, size4x4);
		tiles.register(R.drawable.wxren06, "wxren06", grid1x1, size4x4);
		tiles.register(R.drawable.wxren07, "wxren07", grid1x1, size4x4);
		tiles.register(R.drawable.wxren08, "wxren08", grid1x1, size4x4);
		tiles.register(R.drawable.wxren09, "wxren09", grid1x1, size4x4);
		tiles.register(R.drawable.wxren10, "wxren10", grid1x1, size4x4);
		tiles.register(R.drawable.wxren11, "wxren11", grid1x1, size4x4);
		tiles.register(R.drawable.wxren12, "wxren12", grid1x1, size4x4);
		tiles.register(R.drawable.wxren13, "wxren13", grid1x1, size4x4);
		tiles.register(R.drawable.wxren14, "wxren14", grid1x1, size4x4);
		tiles.register(R.drawable.wxren15, "wxren15", grid1x1, size4x4);
		tiles.register(R.drawable.wxren16, "wxren16", grid1x1, size4x4);
		tiles.register(R.drawable.wxren17, "wxren17", grid1x1, size4x4);
		tiles.register(R.drawable.wxren18, "wxren18", grid1x1, size4x4);
		tiles.register(R.drawable.wxren19, "wxren19", grid1x1, size4x4);
		tiles.register(R.drawable.wxren20, "wxren20", grid1x1, size4x4);
		tiles.register(R.drawable.wxren21, "wxren21", grid1x1, size4x4);
		tiles.register(R.drawable.wxren22, "wxren22", grid1x1, size4x4);
		tiles.register(R.drawable.wxren23, "wxren23", grid1x1, size4x4);
		tiles.register(R.drawable.wxren24, "wxren24", grid1x1, size4x4);
		tiles.register(R.drawable.wxren25, "wxren25", grid1x1, size4x4);
		tiles.register(R.drawable.wxren26, "wxren26", grid1x1, size4x4);
		tiles.register(R.drawable.wxren27, "wxren27", grid1x1, size4x4);
		tiles.register(R.drawable.wxren28, "wxren28", grid1x1, size4x4);
		tiles.register(R.drawable.wxren29, "wxren29", grid1x1, size4x4);
		tiles.register(R.drawable.wxren30, "wxren30", grid1x1, size4x4);
		tiles.register(R.drawable.wxren31, "wxren31", grid1x1, size4x4);
		tiles.register(R.drawable.wxren32, "wxren32", grid1x1, size4x4);
		tiles.register(R.drawable.wxren33, "wxren33", grid1x1, size4x4);

		// The guaib sheets vary size per entry, from size3x3 up to size10x8 for guaib031, which is
		// (320, 256) at ts = 32. Numbering jumps from 034 to 080.
		tiles.register(R.drawable.guaib001, "guaib001", grid1x1, size4x4);
		tiles.register(R.drawable.guaib002, "guaib002", grid1x1, size4x4);
		tiles.register(R.drawable.guaib003, "guaib003", grid1x1, size3x4);
		tiles.register(R.drawable.guaib004, "guaib004", grid1x1, size4x4);
		tiles.register(R.drawable.guaib005, "guaib005", grid1x1, size5x5);
		tiles.register(R.drawable.guaib006, "guaib006", grid1x1, size5x5);
		tiles.register(R.drawable.guaib007, "guaib007", grid1x1, size4x4);
		tiles.register(R.drawable.guaib008, "guaib008", grid1x1, size4x6);
		tiles.register(R.drawable.guaib009, "guaib009", grid1x1, size5x6);
		tiles.register(R.drawable.guaib010, "guaib010", grid1x1, size5x6);
		tiles.register(R.drawable.guaib011, "guaib011", grid1x1, size6x6);
		tiles.register(R.drawable.guaib012, "guaib012", grid1x1, size6x5);
		tiles.register(R.drawable.guaib013, "guaib013", grid1x1, size6x6);
		tiles.register(R.drawable.guaib014, "guaib014", grid1x1, size3x3);
		tiles.register(R.drawable.guaib015, "guaib015", grid1x1, size3x3);
		tiles.register(R.drawable.guaib016, "guaib016", grid1x1, size3x3);
		tiles.register(R.drawable.guaib017, "guaib017", grid1x1, size3x3);
		tiles.register(R.drawable.guaib018, "guaib018", grid1x1, size5x5);
		tiles.register(R.drawable.guaib019, "guaib019", grid1x1, size5x5);
		tiles.register(R.drawable.guaib020, "guaib020", grid1x1, size5x5);
		tiles.register(R.drawable.guaib021, "guaib021", grid1x1, size4x5);
		tiles.register(R.drawable.guaib022, "guaib022", grid1x1, size5x5);
		tiles.register(R.drawable.guaib023, "guaib023", grid1x1, size5x5);
		tiles.register(R.drawable.guaib024, "guaib024", grid1x1, size6x4);
		tiles.register(R.drawable.guaib025, "guaib025", grid1x1, size6x8);
		tiles.register(R.drawable.guaib026, "guaib026", grid1x1, size4x2);
		tiles.register(R.drawable.guaib027, "guaib027", grid1x1, size3x3);
		tiles.register(R.drawable.guaib028, "guaib028", grid1x1, size3x3);
		tiles.register(R.drawable.guaib029, "guaib029", grid1x1, size5x8);
		tiles.register(R.drawable.guaib030, "guaib030", grid1x1, size6x6);
		tiles.register(R.drawable.guaib031, "guaib031", grid1x1, size10x8);
		tiles.register(R.drawable.guaib032, "guaib032", grid1x1, size5x5);
		tiles.register(R.drawable.guaib033, "guaib033", grid1x1, size5x5);
		tiles.register(R.drawable.guaib034, "guaib034", grid1x1, size5x5);
		tiles.register(R.drawable.guaib080, "guaib080", grid1x1, size4x4);

		// The five sjian sheets match the wxren layout: 1 by 1 at size4x4.
		tiles.register(R.drawable.sjian01, "sjian01", grid1x1, size4x4);
		tiles.register(R.drawable.sjian02, "sjian02", grid1x1, size4x4);
		tiles.register(R.drawable.sjian03, "sjian03", grid1x1, size4x4);
		tiles.register(R.drawable.sjian04, "sjian04", grid1x1, size4x4);
		tiles.register(R.drawable.sjian05, "sjian05", grid1x1, size4x4);

		// The mchong sheets are single images with sizes chosen per entry, from size3x3 (mchong39,
		// 40) through 4x4, 5x4, 4x5, 5x5 and 5x6 to size6x6.
		tiles.register(R.drawable.mchong01, "mchong01", grid1x1, size4x4);
		tiles.register(R.drawable.mchong02, "mchong02", grid1x1, size4x4);
		tiles.register(R.drawable.mchong03, "mchong03", grid1x1, size5x4);
		tiles.register(R.drawable.mchong04, "mchong04", grid1x1, size5x4);
		tiles.register(R.drawable.mchong05, "mchong05", grid1x1, size4x5);
		tiles.register(R.drawable.mchong06, "mchong06", grid1x1, size4x4);
		tiles.register(R.drawable.mchong07, "mchong07", grid1x1, size4x4);
		tiles.register(R.drawable.mchong08, "mchong08", grid1x1, size4x4);
		tiles.register(R.drawable.mchong09, "mchong09", grid1x1, size5x5);
		tiles.register(R.drawable.mchong10, "mchong10", grid1x1, size5x5);
		tiles.register(R.drawable.mchong11, "mchong11", grid1x1, size5x5);
		tiles.register(R.drawable.mchong12, "mchong12", grid1x1, size6x6);
		tiles.register(R.drawable.mchong13, "mchong13", grid1x1, size4x6);
		tiles.register(R.drawable.mchong14, "mchong14", grid1x1, size6x6);
		tiles.register(R.drawable.mchong15, "mchong15", grid1x1, size5x6);
		tiles.register(R.drawable.mchong16, "mchong16", grid1x1, size6x6);
		tiles.register(R.drawable.mchong17, "mchong17", grid1x1, size6x6);
		tiles.register(R.drawable.mchong18, "mchong18", grid1x1, size5x4);
		tiles.register(R.drawable.mchong19, "mchong19", grid1x1, size5x5);
		tiles.register(R.drawable.mchong20, "mchong20", grid1x1, size3x4);
		tiles.register(R.drawable.mchong21, "mchong21", grid1x1, size5x4);
		tiles.register(R.drawable.mchong22, "mchong22", grid1x1, size5x4);
		tiles.register(R.drawable.mchong23, "mchong23", grid1x1, size4x4);

		tiles.register(R.drawable.mchong24, "mchong24", grid1x1, size5x4);
		tiles.register(R.drawable.mchong25, "mchong25", grid1x1, size5x4);
		tiles.register(R.drawable.mchong26, "mchong26", grid1x1, size5x4);

		tiles.register(R.drawable.mchong27, "mchong27", grid1x1, size5x5);
		tiles.register(R.drawable.mchong28, "mchong28", grid1x1, size5x5);
		tiles.register(R.drawable.mchong29, "mchong29", grid1x1, size5x5);
		tiles.register(R.drawable.mchong30, "mchong30", grid1x1, size5x5);
		tiles.register(R.drawable.mchong31, "mchong31", grid1x1, size5x5);
		tiles.register(R.drawable.mchong32, "mchong32", grid1x1, size5x5);
		tiles.register(R.drawable.mchong33, "mchong33", grid1x1, size5x5);
		tiles.register(R.drawable.mchong34, "mchong34", grid1x1, size4x5);
		tiles.register(R.drawable.mchong35, "mchong35", grid1x1, size6x6);
		tiles.register(R.drawable.mchong36, "mchong36", grid1x1, size6x6);
		tiles.register(R.drawable.mchong37, "mchong37", grid1x1, size4x6);
		tiles.register(R.drawable.mchong38, "mchong38", grid1x1, size4x5);
		tiles.register(R.drawable.mchong39, "mchong39", grid1x1, size3x3);
		tiles.register(R.drawable.mchong40, "mchong40", grid1x1, size3x3);
		tiles.register(R.drawable.mchong41, "mchong41", grid1x1, size6x6);
		tiles.register(R.drawable.mchong42, "mchong42", grid1x1, size5x6);
		tiles.register(R.drawable.mchong43, "mchong43", grid1x1, size6x6);
		tiles.register(R.drawable.mchong44, "mchong44", grid1x1, size6x6);
		tiles.register(R.drawable.mchong50, "mchong50", grid1x1, size5x5);
		tiles.register(R.drawable.mchong51, "mchong51", grid1x1, size5x5);
		tiles.register(R.drawable.mchong52, "mchong52", grid1x1, size5x5);
		tiles.register(R.drawable.mchong53, "mchong53", grid1x1, size5x5);
		tiles.register(R.drawable.mchong54, "mchong54", grid1x1, size5x5);
		tiles.register(R.drawable.mchong55, "mchong55", grid1x1, size5x5);
		tiles.register(R.drawable.mchong56, "mchong56", grid1x1, size5x5);
		tiles.register(R.drawable.mchong57, "mchong57", grid1x1, size5x5);
		tiles.register(R.drawable.mchong58, "mchong58", grid1x1, size5x5);
		tiles.register(R.drawable.mchong59, "mchong59", grid1x1, size5x5);
		tiles.register(R.drawable.mchong60, "mchong60", grid1x1, size5x5);
		tiles.register(R.drawable.mchong61, "mchong61", grid1x1, size5x5);
		tiles.register(R.drawable.mchong62, "mchong62", grid1x1, size5x5);
		tiles.register(R.drawable.mchong63, "mchong63", grid1x1, size5x5);
		tiles.register(R.drawable.mchong64, "mchong64", grid1x1, size5x5);
		tiles.register(R.drawable.mchong65, "mchong65", grid1x1, size5x5);
		tiles.register(R.drawable.mchong66, "mchong66", grid1x1, size5x5);
		tiles.register(R.drawable.mchong67, "mchong67", grid1x1, size5x5);
		tiles.register(R.drawable.mchong68, "mchong68", grid1x1, size4x4);
		tiles.register(R.drawable.mchong69, "mchong69", grid1x1, size4x4);
		tiles.register(R.drawable.mchong70, "mchong70", grid1x1, size5x5);
		tiles.register(R.drawable.mchong71, "mchong71", grid1x1, size5x5);
		tiles.register(R.drawable.mchong72, "mchong72", grid1x1, size4x4);
		tiles.register(R.drawable.mchong73, "mchong73", grid1x1, size4x4);
		tiles.register(R.drawable.mchong74, "mchong74", grid1x1, size4x4);
		tiles.register(R.drawable.mchong75, "mchong75", grid1x1, size4x4);
		tiles.register(R.drawable.mchong76, "mchong76", grid1x1, size4x4);
		tiles.register(R.drawable.mchong77, "mchong77", grid1x1, size5x4);
		tiles.register(R.drawable.mchong78, "mchong78", grid1x1, size5x5);
		tiles.register(R.drawable.mchong79, "mchong79", grid1x1, size5x5);
		tiles.register(R.drawable.mchong80, "mchong80", grid1x1, size5x5);
		tiles.register(R.drawable.mchong81, "mchong81", grid1x1, size5x5);

		// mchong80001 to 80019 and mchong800001 to 800019 use the same size sequence entry for
		// entry, starting with size4x4 and then mixing 6x6, 5x5 and 5x6.
		tiles.register(R.drawable.mchong80001, "mchong80001", grid1x1, size4x4);
		tiles.register(R.drawable.mchong80002, "mchong80002", grid1x1, size6x6);
		tiles.register(R.drawable.mchong80003, "mchong80003", grid1x1, size6x6);
		tiles.register(R.drawable.mchong80004, "mchong80004", grid1x1, size5x5);
		tiles.register(R.drawable.mchong80005, "mchong80005", grid1x1, size6x6);
		tiles.register(R.drawable.mchong80006, "mchong80006", grid1x1, size6x6);
		tiles.register(R.drawable.mchong80007, "mchong80007", grid1x1, size6x6);
		tiles.register(R.drawable.mchong80008, "mchong80008", grid1x1, size5x5);
		tiles.register(R.drawable.mchong80009, "mchong80009", grid1x1, size6x6);
		tiles.register(R.drawable.mchong80010, "mchong80010", grid1x1, size5x6);
		tiles.register(R.drawable.mchong80011, "mchong80011", grid1x1, size5x6);
		tiles.register(R.drawable.mchong80012, "mchong80012", grid1x1, size5x6);
		tiles.register(R.drawable.mchong80013, "mchong80013", grid1x1, size5x6);
		tiles.register(R.drawable.mchong80014, "mchong80014", grid1x1, size5x6);
		tiles.register(R.drawable.mchong80015, "mchong80015", grid1x1, size6x6);
		tiles.register(R.drawable.mchong80016, "mchong80016", grid1x1, size6x6);
		tiles.register(R.drawable.mchong80017, "mchong80017", grid1x1, size5x6);
		tiles.register(R.drawable.mchong80018, "mchong80018", grid1x1, size6x6);
		tiles.register(R.drawable.mchong80019, "mchong80019", grid1x1, size6x6);

		tiles.register(R.drawable.mchong800001, "mchong800001", grid1x1, size4x4);
		tiles.register(R.drawable.mchong800002, "mchong800002", grid1x1, size6x6);
		tiles.register(R.drawable.mchong800003, "mchong800003", grid1x1, size6x6);
		tiles.register(R.drawable.mchong800004, "mchong800004", grid1x1, size5x5);
		tiles.register(R.drawable.mchong800005, "mchong800005", grid1x1, size6x6);
		tiles.register(R.drawable.mchong800006, "mchong800006", grid1x1, size6x6);
		tiles.register(R.drawable.mchong800007, "mchong800007", grid1x1, size6x6);
		tiles.register(R.drawable.mchong800008, "mchong800008", grid1x1, size5x5);
		tiles.register(R.drawable.mchong800009, "mchong800009", grid1x1, size6x6);
		tiles.register(R.drawable.mchong800010, "mchong800010", grid1x1, size5x6);
		tiles.register(R.drawable.mchong800011, "mchong800011", grid1x1, size5x6);
		tiles.register(R.drawable.mchong800012, "mchong800012", grid1x1, size5x6);
		tiles.register(R.drawable.mchong800013, "mchong800013", grid1x1, size5x6);
		tiles.register(R.drawable.mchong800014, "mchong800014", grid1x1, size5x6);
		tiles.register(R.drawable.mchong800015, "mchong800015", grid1x1, size6x6);
		tiles.register(R.drawable.mchong800016, "mchong800016", grid1x1, size6x6);
		tiles.register(R.drawable.mchong800017, "mchong800017", grid1x1, size5x6);
		tiles.register(R.drawable.mchong800018, "mchong800018", grid1x1, size6x6);
		tiles.register(R.drawable.mchong800019, "mchong800019", grid1x1, size6x6);

		// The four mchong9000xx sheets all use size6x6.
		tiles.register(R.drawable.mchong900003, "mchong900003", grid1x1, size6x6);
		tiles.register(R.drawable.mchong900004, "mchong900004", grid1x1, size6x6);
		tiles.register(R.drawable.mchong900005, "mchong900005", grid1x1, size6x6);
		tiles.register(R.drawable.mchong900006, "mchong900006", grid1x1, size6x6);

		// mchong1000001 to 1000036 use size5x5, except 1000011 and 1000012, which use size6x6.
		tiles.register(R.drawable.mchong1000001, "mchong1000001", grid1x1, size5x5);
		tiles.register(R.drawable.mchong1000002, "mchong1000002", grid1x1, size5x5);
		tiles.register(R.drawable.mchong1000003, "mchong1000003", grid1x1, size5x5);
		tiles.register(R.drawable.mchong1000004, "mchong1000004", grid1x1, size5x5);
		tiles.register(R.drawable.mchong1000005, "mchong1000005", grid1x1, size5x5);
		tiles.register(R.drawable.mchong1000006, "mchong1000006", grid1x1, size5x5);
		tiles.register(R.drawable.mchong1000007, "mchong1000007", grid1x1, size5x5);
		tiles.register(R.drawable.mchong1000008, "mchong1000008", grid1x1, size5x5);
		tiles.register(R.drawable.mchong1000009, "mchong1000009", grid1x1, size5x5);
		tiles.register(R.drawable.mchong1000010, "mchong1000010", grid1x1, size5x5);
		tiles.register(R.drawable.mchong1000011, "mchong1000011", grid1x1, size6x6);
		tiles.register(R.drawable.mchong1000012, "mchong1000012", grid1x1, size6x6);
		tiles.register(R.drawable.mchong1000013, "mchong1000013", grid1x1, size5x5);
		tiles.register(R.drawable.mchong1000014, "mchong1000014", grid1x1, size5x5);
		tiles.register(R.drawable.mchong1000015, "mchong1000015", grid1x1, size5x5);
		tiles.register(R.drawable.mchong1000016, "mchong1000016", grid1x1, size5x5);
		tiles.register(R.drawable.mchong1000017, "mchong1000017", grid1x1, size5x5);
		tiles.register(R.drawable.mchong1000018, "mchong1000018", grid1x1, size5x5);
		tiles.register(R.drawable.mchong1000019, "mchong1000019", grid1x1, size5x5);
		tiles.register(R.drawable.mchong1000020, "mchong1000020", grid1x1, size5x5);
		tiles.register(R.drawable.mchong1000021, "mchong1000021", grid1x1, size5x5);
		tiles.register(R.drawable.mchong1000022, "mchong1000022", grid1x1, size5x5);
		tiles.register(R.drawable.mchong1000023, "mchong1000023", grid1x1, size5x5);
		tiles.register(R.drawable.mchong1000024, "mchong1000024", grid1x1, size5x5);
		tiles.register(R.drawable.mchong1000025, "mchong1000025", grid1x1, size5x5);
		tiles.register(R.drawable.mchong1000026, "mchong1000026", grid1x1, size5x5);
		tiles.register(R.drawable.mchong1000027, "mchong1000027", grid1x1, size5x5);
		tiles.register(R.drawable.mchong1000028, "mchong1000028", grid1x1, size5x5);
		tiles.register(R.drawable.mchong1000029, "mchong1000029", grid1x1, size5x5);
		tiles.register(R.drawable.mchong1000030, "mchong1000030", grid1x1, size5x5);
		tiles.register(R.drawable.mchong1000031, "mchong1000031", grid1x1, size5x5);
		tiles.register(R.drawable.mchong1000032, "mchong1000032", grid1x1, size5x5);
		tiles.register(R.drawable.mchong1000033, "mchong1000033", grid1x1, size5x5);
		tiles.register(R.drawable.mchong1000034, "mchong1000034", grid1x1, size5x5);
		tiles.register(R.drawable.mchong1000035, "mchong1000035", grid1x1, size5x5);
		tiles.register(R.drawable.mchong1000036, "mchong1000036", grid1x1, size5x5);

		// mchong2000025 to 2000046 all use size5x5.
		tiles.register(R.drawable.mchong2000025, "mchong2000025", grid1x1, size5x5);
		tiles.register(R.drawable.mchong2000026, "mchong2000026", grid1x1, size5x5);
		tiles.register(R.drawable.mchong2000027, "mchong2000027", grid1x1, size5x5);
		tiles.register(R.drawable.mchong2000028, "mchong2000028", grid1x1, size5x5);
		tiles.register(R.drawable.mchong2000029, "mchong2000029", grid1x1, size5x5);
		tiles.register(R.drawable.mchong2000030, "mchong2000030", grid1x1, size5x5);
		tiles.register(R.drawable.mchong2000031, "mchong2000031", grid1x1, size5x5);
		tiles.register(R.drawable.mchong2000032, "mchong2000032", grid1x1, size5x5);
		tiles.register(R.drawable.mchong2000033, "mchong2000033", grid1x1, size5x5);
		tiles.register(R.drawable.mchong2000034, "mchong2000034", grid1x1, size5x5);
		tiles.register(R.drawable.mchong2000035, "mchong2000035", grid1x1, size5x5);
		tiles.register(R.drawable.mchong2000036, "mchong2000036", grid1x1, size5x5);
		tiles.register(R.drawable.mchong2000037, "mchong2000037", grid1x1, size5x5);
		tiles.register(R.drawable.mchong2000038, "mchong2000038", grid1x1, size5x5);
		tiles.register(R.drawable.mchong2000039, "mchong2000039", grid1x1, size5x5);
		tiles.register(R.drawable.mchong2000040, "mchong2000040", grid1x1, size5x5);
		tiles.register(R.drawable.mchong2000041, "mchong2000041", grid1x1, size5x5);
		tiles.register(R.drawable.mchong2000042, "mchong2000042", grid1x1, size5x5);
		tiles.register(R.drawable.mchong2000043, "mchong2000043", grid1x1, size5x5);
		tiles.register(R.drawable.mchong2000044, "mchong2000044", grid1x1, size5x5);
		tiles.register(R.drawable.mchong2000045, "mchong2000045", grid1x1, size5x5);
		tiles.register(R.drawable.mchong2000046, "mchong2000046", grid1x1, size5x5);

		// The sixteen mchong400000037 to 052 sheets and their sixteen shenji counterparts below
		// all use size5x5 with the 1 by 1 grid.
		tiles.register(R.drawable.mchong400000037, "mchong400000037", grid1x1, size5x5);
		tiles.register(R.drawable.mchong400000038, "mchong400000038", grid1x1, size5x5);
		tiles.register(R.drawable.mchong400000039, "mchong400000039", grid1x1, size5x5);
		tiles.register(R.drawable.mchong400000040, "mchong400000040", grid1x1, size5x5);
		tiles.register(R.drawable.mchong400000041, "mchong400000041", grid1x1, size5x5);
		tiles.register(R.drawable.mchong400000042, "mchong400000042", grid1x1, size5x5);
		tiles.register(R.drawable.mchong400000043, "mchong400000043", grid1x1, size5x5);
		tiles.register(R.drawable.mchong400000044, "mchong400000044", grid1x1, size5x5);
		tiles.register(R.drawable.mchong400000045, "mchong400000045", grid1x1, size5x5);
		tiles.register(R.drawable.mchong400000046, "mchong400000046", grid1x1, size5x5);
		tiles.register(R.drawable.mchong400000047, "mchong400000047", grid1x1, size5x5);
		tiles.register(R.drawable.mchong400000048, "mchong400000048", grid1x1, size5x5);
		tiles.register(R.drawable.mchong400000049, "mchong400000049", grid1x1, size5x5);
		tiles.register(R.drawable.mchong400000050, "mchong400000050", grid1x1, size5x5);
		tiles.register(R.drawable.mchong400000051, "mchong400000051", grid1x1, size5x5);
		tiles.register(R.drawable.mchong400000052, "mchong400000052", grid1x1, size5x5);

		tiles.register(R.drawable.mchong400000037shenji, "mchong400000037shenji", grid1x1, size5x5);
		tiles.register(R.drawable.mchong400000038shenji, "mchong400000038shenji", grid1x1, size5x5);
		tiles.register(R.drawable.mchong400000039shenji, "mchong400000039shenji", grid1x1, size5x5);
		tiles.register(R.drawable.mchong400000040shenji, "mchong400000040shenji", grid1x1, size5x5);
		tiles.register(R.drawable.mchong400000041shenji, "mchong400000041shenji", grid1x1, size5x5);
		tiles.register(R.drawable.mchong400000042shenji, "mchong400000042shenji", grid1x1, size5x5);
		tiles.register(R.drawable.mchong400000043shenji, "mchong400000043shenji", grid1x1, size5x5);
		tiles.register(R.drawable.mchong400000044shenji, "mchong400000044shenji", grid1x1, size5x5);
		tiles.register(R.drawable.mchong400000045shenji, "mchong400000045shenji", grid1x1, size5x5);
		tiles.register(R.drawable.mchong400000046shenji, "mchong400000046shenji", grid1x1, size5x5);
		tiles.register(R.drawable.mchong400000047shenji, "mchong400000047shenji", grid1x1, size5x5);
		tiles.register(R.drawable.mchong400000048shenji, "mchong400000048shenji", grid1x1, size5x5);
		tiles.register(R.drawable.mchong400000049shenji, "mchong400000049shenji", grid1x1, size5x5);
		tiles.register(R.drawable.mchong400000050shenji, "mchong400000050shenji", grid1x1, size5x5);
		tiles.register(R.drawable.mchong400000051shenji, "mchong400000051shenji", grid1x1, size5x5);
		tiles.register(R.drawable.mchong400000052shenji, "mchong400000052shenji", grid1x1, size5x5);

		// Two more single sheets at size6x6.
		tiles.register(R.drawable.mchong1601, "mchong1601", grid1x1, size6x6);
		tiles.register(R.drawable.mchong1701, "mchong1701", grid1x1, size6x6);

		// The three mxiangzi images use size2x2, which is (64, 64) at ts = 32.
		tiles.register(R.drawable.mxiangzi, "mxiangzi", grid1x1, size2x2);
		tiles.register(R.drawable.mxiangzi01, "mxiangzi01", grid1x1, size2x2);
		tiles.register(R.drawable.mxiangzi02, "mxiangzi02", grid1x1, size2x2);

		// moguai01 is the only moguai sheet at size1x1. The rest, 02 to 38 and 40, use size2x2.
		tiles.register(R.drawable.moguai01, "moguai01", grid1x1, size1x1);
		tiles.register(R.drawable.moguai02, "moguai02", grid1x1, size2x2);
		tiles.register(R.drawable.moguai03, "moguai03", grid1x1, size2x2);
		tiles.register(R.drawable.moguai04, "moguai04", grid1x1, size2x2);
		tiles.register(R.drawable.moguai05, "moguai05", grid1x1, size2x2);
		tiles.register(R.drawable.moguai06, "moguai06", grid1x1, size2x2);
		tiles.register(R.drawable.moguai07, "moguai07", grid1x1, size2x2);
		tiles.register(R.drawable.moguai08, "moguai08", grid1x1, size2x2);
		tiles.register(R.drawable.moguai09, "moguai09", grid1x1, size2x2);
		tiles.register(R.drawable.moguai10, "moguai10", grid1x1, size2x2);
		tiles.register(R.drawable.moguai11, "moguai11", grid1x1, size2x2);
		tiles.register(R.drawable.moguai12, "moguai12", grid1x1, size2x2);
		tiles.register(R.drawable.moguai13, "moguai13", grid1x1, size2x2);
		tiles.register(R.drawable.moguai14, "moguai14", grid1x1, size2x2);
		tiles.register(R.drawable.moguai15, "moguai15", grid1x1, size2x2);
		tiles.register(R.drawable.moguai16, "moguai16", grid1x1, size2x2);
		tiles.register(R.drawable.moguai17, "moguai17", grid1x1, size2x2);
		tiles.register(R.drawable.moguai18, "moguai18", grid1x1, size2x2);
		tiles.register(R.drawable.moguai19, "moguai19", grid1x1, size2x2);
		tiles.register(R.drawable.moguai20, "moguai20", grid1x1, size2x2);
		tiles.register(R.drawable.moguai21, "moguai21", grid1x1, size2x2);
		tiles.register(R.drawable.moguai22, "moguai22", grid1x1, size2x2);
		tiles.register(R.drawable.moguai23, "moguai23", grid1x1, size2x2);
		tiles.register(R.drawable.moguai24, "moguai24", grid1x1, size2x2);
		tiles.register(R.drawable.moguai25, "moguai25", grid1x1, size2x2);
		tiles.register(R.drawable.moguai26, "moguai26", grid1x1, size2x2);
		tiles.register(R.drawable.moguai27, "moguai27", grid1x1, size2x2);
		tiles.register(R.drawable.moguai28, "moguai28", grid1x1, size2x2);
		tiles.register(R.drawable.moguai29, "moguai29", grid1x1, size2x2);
		tiles.register(R.drawable.moguai30, "moguai30", grid1x1, size2x2);
		tiles.register(R.drawable.moguai31, "moguai31", grid1x1, size2x2);
		tiles.register(R.drawable.moguai32, "moguai32", grid1x1, size2x2);
		tiles.register(R.drawable.moguai33, "moguai33", grid1x1, size2x2);
		tiles.register(R.drawable.moguai34, "moguai34", grid1x1, size2x2);
		tiles.register(R.drawable.moguai35, "moguai35", grid1x1, size2x2);
		tiles.register(R.drawable.moguai36, "moguai36", grid1x1, size2x2);
		tiles.register(R.drawable.moguai37, "moguai37", grid1x1, size2x2);
		tiles.register(R.drawable.moguai38, "moguai38", grid1x1, size2x2);
		tiles.register(R.drawable.moguai40, "moguai40", grid1x1, size2x2);

		// tiaozhanwj01 uses size3x3 and mymochong01 uses size3x4, which is (96, 128) at ts = 32.
		tiles.register(R.drawable.tiaozhanwj01, "tiaozhanwj01", grid1x1, size3x3);
		tiles.register(R.drawable.mymochong01, "mymochong01", grid1x1, size3x4);

		// These four selection images are registered near the end, yet registerSprites finishes
		// before loadAll's addFrame calls, so those calls find them registered.
		tiles.register(R.drawable.ui_selectionshuang, "ui_selectionshuang", new StatLimits(1, 1), size1x1);
		tiles.register(R.drawable.ui_selectionszise1, "ui_selectionszise1", new StatLimits(1, 1), size1x1);
		tiles.register(R.drawable.ui_selectionshong, "ui_selectionshong", new StatLimits(1, 1), size1x1);
		tiles.register(R.drawable.ui_selectionszise2, "ui_selectionszise2", new StatLimits(1, 1), size1x1);

		// effect_miss1 repeats the 8 by 2 grid of the other effect sheets.
		tiles.register(R.drawable.effect_miss1, "effect_miss1", new StatLimits(8, 2), size1x1);
		tiles.register(R.drawable.items_zhuangtai, "items_zhuangtai", new StatLimits(9, 1), size2x2);
		tiles.register(R.drawable.items_zhuangtai01, "items_zhuangtai01", new StatLimits(9, 1), size2x2);
		tiles.register(R.drawable.items_zhuangtai02, "items_zhuangtai02", new StatLimits(9, 1), size2x2);
		tiles.register(R.drawable.items_zhuangtai03, "items_zhuangtai03", new StatLimits(9, 1), size2x2);

		tiles.register(R.drawable.items_zhuangtai04, "items_zhuangtai04", new StatLimits(9, 1), size2x2);
		tiles.register(R.drawable.items_zhuangtai05, "items_zhuangtai05", new StatLimits(9, 1), size2x2);

		// Food, potion and ornament strips here follow the common 8 by 1 grid with size3x3.
		tiles.register(R.drawable.items_kfood01, "items_kfood01", new StatLimits(8, 1), size3x3);
		tiles.register(R.drawable.items_kyao01, "items_kyao01", new StatLimits(8, 1), size3x3);
		tiles.register(R.drawable.items_myao01, "items_myao01", new StatLimits(8, 1), size3x3);

		tiles.register(R.drawable.items_yu02, "items_yu02", new StatLimits(8, 1), size3x3);
		tiles.register(R.drawable.items_renwu01, "items_renwu01", new StatLimits(8, 1), size3x3);
		tiles.register(R.drawable.items_bao01, "items_bao01", new StatLimits(8, 1), size3x3);
		tiles.register(R.drawable.items_yu03, "items_yu03", new StatLimits(8, 1), size3x3);
		tiles.register(R.drawable.items_yu04, "items_yu04", new StatLimits(8, 1), size3x3);
		tiles.register(R.drawable.items_yu05, "items_yu05", new StatLimits(8, 1), size3x3);
		tiles.register(R.drawable.items_yu06, "items_yu06", new StatLimits(8, 1), size3x3);

		// map_caodiban is a 4 by 4 grid at one tile, and map_hei and map_xing are single cells.
		// These are the last registrations in the method.
		tiles.register(R.drawable.map_caodiban, "map_caodiban.png", new StatLimits(4, 4), size1x1);
		tiles.register(R.drawable.map_hei, "map_hei.png", new StatLimits(1, 1), size1x1);
		tiles.register(R.drawable.map_xing, "map_xing.png", new StatLimits(1, 1), size1x1);
	}

	/**
	 * logs the time passed since the last checkpoint and starts a new one
	 */
	private static void logElapsed(String msg) {
		// The clock is read once, so the logged duration and the new checkpoint use the same value
		// and no time is lost between two separate reads.
		final long currentTimeMillis = System.currentTimeMillis();
		// Example: with the checkpoint at 1000 and the clock at 1250, the message "ItemTypeParser
		// ran for 250 ms." is logged.
		GameLog.log(msg + " ran for " + (currentTimeMillis - lastCheckpointMillis) + " ms.");
		// Moving the checkpoint forward, to 1250 in the example, makes each message cover only its
		// own phase. Without it, every line would report the time since loadAll set the first
		// checkpoint.
		lastCheckpointMillis = currentTimeMillis;
	}
}
