/*
 * Spell checker shared across the process, working over in-memory word sets that a background
 * loader fills from bundled lists and two per-user files. isCorrect tests a word against the main
 * set. getSuggestion builds edit-distance candidates, keeps those in the main set and narrows
 * large results by the popular set or by letter overlap, caching each result. The add methods
 * append words both to memory and to the matching file, which the loader reads back on the next
 * load.
 */
package com.dorvevik.uploader.spelling;

import com.dorvevik.uploader.configuration.PixelConfig;
import com.dorvevik.uploader.configuration.PixelConfigProperty;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;

public final class SpellChecker {

	/**
	 * Created during class initialization, which calls Platform.runLater, so the JavaFX toolkit
	 * has to be running before getInstance is first used.
	 */
	private final static SpellChecker INSTANCE = new SpellChecker();

	/**
	 * INSTANCE is built before these two paths are assigned, so the constructor itself must not
	 * read them; only the loader, run later through the FX queue, does.
	 */
	private static String antiDicPath = PixelConfig.getInstance().getPixelHomeDir() + PixelConfigProperty.FILE_SEPARATOR + "antidictionary.txt";
	private static String userDicPath = PixelConfig.getInstance().getPixelHomeDir() + PixelConfigProperty.FILE_SEPARATOR + "mydictionary.txt";

	private final Set<String> antiDic;
	private final Set<String> englishDic;
	private final Set<String> popularEnglishDic;
	/**
	 * Maps a trimmed single word to its suggestions; entries are never removed, so later
	 * dictionary additions leave cached sets as they were.
	 */
	private final Map<String, Set<String>> suggestions;

	/**
	 * When false, isCorrect accepts every word; binding replaces the starting true with the bound
	 * property's value.
	 */
	private SimpleBooleanProperty isChecking = new SimpleBooleanProperty(true);

	private SpellChecker() {
		// The loader task fills these sets off the FX thread while the FX thread reads them.
		antiDic = Collections.synchronizedSet(new HashSet<>());
		englishDic = Collections.synchronizedSet(new HashSet<>());
		popularEnglishDic = Collections.synchronizedSet(new HashSet<>());
		suggestions = new HashMap<>();

		//Load dicionary async
		Platform.runLater(() -> {
			ServiceDictionaryLoader dictionaryLoader = new ServiceDictionaryLoader();

			dictionaryLoader.setOnSucceeded((WorkerStateEvent event) -> {
				PixelConfig.logger.log(Level.INFO, "English dictionary was loaded.");
			});

			dictionaryLoader.restart();
		});
	}

	public static SpellChecker getInstance() {
		return INSTANCE;
	}

	public void bindIsChecking(SimpleBooleanProperty existChecking) {
		isChecking.bindBidirectional(existChecking);
	}

	/**
	 * Until the loader has finished, the main set is only partly filled, so a real word can still
	 * test as not correct.
	 */
	public boolean isCorrect(String word) {
		if (!isChecking.get()) {
			return true;
		}

		// A digit anywhere marks the word as correct, so a token like mp4 is never flagged.
		if (word.matches(".*\\d+.*")) {
			return true;
		}

		// The word is looked up as given (user dictionary words keep their case) and lowercased.
		// getSuggestion compares words exactly as given.
		return englishDic.contains(word) || englishDic.contains(word.toLowerCase());
	}

	public Set<String> getSuggestion(String word) {
		// Outer spaces are dropped, so "word " is one word and " " none.
		word = word.trim();
		if (word.contains(" ")) {
			return getSuggestions(word.split(" "));
		}

		if (suggestions.containsKey(word)) {
			return suggestions.get(word);
		}

		Set<String> result = new LinkedHashSet<>();

		//Maybe too short and too large word
		if ((word.length() > 16) || (word.length() < 2)) {
			return result;
		}

		//Maybe too many words
		//distance 1
		Set<String> suggestionsSet = ld(word);
		for (String sugg : suggestionsSet) {
			if (englishDic.contains(sugg)) {
				result.add(sugg);
			}
		}

		//If distance 1 doesn't have any correct suggestion
		if (result.size() == 0) {
			//distance 2
			for (String sugg : suggestionsSet) {
				for (String sugg2 : ld(sugg)) {
					if (englishDic.contains(sugg2)) {
						result.add(sugg2);
					}
				}
			}
		}

		// A result counts as large when it has more entries than the word has letters. For "teh",
		// five candidates are narrowed first to popular words and, if none is popular, to those
		// sharing most letters with it.
		if (result.size() > word.length()) {
			//Filter for less weight collection
			Set<String> finalSet = correction(result);

			if( finalSet.size() == 0 ) {
				finalSet = correction(word, result);
			}

			suggestions.put(word, finalSet);
		} else {
			suggestions.put(word, result);
		}

		return suggestions.get(word);
	}

	private Set<String> getSuggestions(String[] words) {
		Set<String> result = new LinkedHashSet<>();

		// Phrases of more than four words get an empty set; otherwise only the first two words are
		// combined.
		if (words.length > 4) {
			return result;
		}

		Set<String> first = new LinkedHashSet<>();
		Set<String> second = new LinkedHashSet<>();

		if (!isCorrect(words[0])) {
			first = getSuggestion(words[0]);
		} else {
			first.add(words[0]);
		}

		if (!isCorrect(words[1])) {
			second = getSuggestion(words[1]);
		} else {
			second.add(words[1]);
		}

		//Full search with complexity O^2
		//Maybe next search algorithm
		for (String f : first) {
			for (String s : second) {
				result.add(f + " " + s);
			}
		}

		return result;
	}

	/**
	 * Returns every string one edit from word: deletions, adjacent swaps, and replacements and
	 * insertions of a to z. For "cat" that is 3+2+78+104 = 187 strings before duplicates collapse,
	 * 54n+25 for length n.
	 */
	private Set<String> ld(String word) {
		Set<String> result = new LinkedHashSet<>();

		for (int i = 0; i < word.length(); i++) {
			result.add(word.substring(0, i) + word.substring(i + 1));
		}

		for (int i = 0; i < word.length() - 1; i++) {
			result.add(word.substring(0, i)
				+ word.substring(i + 1, i + 2)
				+ word.substring(i, i + 1)
				+ word.substring(i + 2));
		}

		for (int i = 0; i < word.length(); i++) {
			for (char j = 'a'; j <= 'z'; j++) {
				result.add(word.substring(0, i) + String.valueOf(j) + word.substring(i + 1));
			}
		}

		for (int i = 0; i <= word.length(); i++) {
			for (char j = 'a'; j <= 'z'; j++) {
				result.add(word.substring(0, i) + String.valueOf(j) + word.substring(i));
			}
		}

		return result;
	}

	private Set<String> correction(Set<String> result) {
		Set<String> finalSet = new LinkedHashSet<>();

		for (String word : result) {
			if (popularEnglishDic.contains(word)) {
				finalSet.add(word);
			}

		}

		return finalSet;
	}

	@Deprecated
	private Set<String> correction(String misspelled, Set<String> result) {
		HashMap<String, Integer> stat = new HashMap<>();
		Set<String> finalSet = new LinkedHashSet<>();

		Pattern pattern = Pattern.compile("[" + misspelled + "]");

		for (String word : result) {
			Matcher matcher = pattern.matcher(word);

			while (matcher.find()) {
				stat.put(word, stat.containsKey(word) ? stat.get(word) + 1 : 1);
			}
		}

		Integer max = Collections.max(stat.values());

		finalSet.addAll(stat.entrySet().stream()
			.filter(pair -> Objects.equals(pair.getValue(), max))
			.map(pair -> pair.getKey()).collect(Collectors.toSet()));

		if (misspelled.length() > 3 && finalSet.size() < 3) {
			finalSet.addAll(stat.entrySet().stream()
				.filter(pair -> Objects.equals(pair.getValue(), max - 1))
				.map(pair -> pair.getKey()).collect(Collectors.toSet()));
		}

		return finalSet;
	}

	/**
	 * Known words are skipped. A failed file write is only logged, so the word stays known for
	 * this session but is not reloaded.
	 */
	public void addToUserDictionary(String correct) {
		if (englishDic.contains(correct)) {
			return;
		}

		englishDic.add(correct);

		try (Writer fw = new BufferedWriter(new FileWriter(userDicPath, true))) {
			fw.append(correct + "\n");
		} catch (IOException ex) {
			PixelConfig.logger.log(Level.INFO, ex.getMessage(), ex);
		}
	}

	public void addToAntiDictionary(String wrong) {
		if (antiDic.contains(wrong)) {
			return;
		}

		antiDic.add(wrong);

		try (Writer fw = new BufferedWriter(new FileWriter(antiDicPath, true))) {
			fw.append(wrong + "\n");
		} catch (IOException ex) {
			PixelConfig.logger.log(Level.INFO, ex.getMessage(), ex);
		}
	}

	private class ServiceDictionaryLoader extends Service<Boolean> {

		@Override
		protected Task createTask() {
			return new Task() {
				@Override
				protected Boolean call() throws Exception {
					try (BufferedReader reader = new BufferedReader(
						new InputStreamReader(getClass().getResourceAsStream("/english.txt")))) {
						reader.lines().forEach(line -> {
							englishDic.add(line);
						});
					}

					try (BufferedReader reader = new BufferedReader(
						new InputStreamReader(getClass().getResourceAsStream("/english_m.txt")))) {
						reader.lines().forEach(line -> {
							popularEnglishDic.add(line);
						});
					}

					if (Files.exists(Paths.get(userDicPath))) {
						try (BufferedReader reader = new BufferedReader(new FileReader(userDicPath))) {
							reader.lines().forEach(line -> {
								englishDic.add(line);
							});
						}
					}

					if (Files.exists(Paths.get(antiDicPath))) {
						try (BufferedReader reader = new BufferedReader(new FileReader(antiDicPath))) {
							reader.lines().forEach(line -> {
								antiDic.add(line);
							});
						}
					}

					return true;
				}

			};
		}

	}

}
