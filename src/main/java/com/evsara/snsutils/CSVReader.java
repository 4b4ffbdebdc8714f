package com.evsara.snsutils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a CSV text whose first row names the columns. Every other non-empty row becomes a JSONObject
 * of string cells (column name to cell; "" for a missing cell). Quoted cells may hold the separator,
 * line breaks and doubled quotes; unquoted cells are trimmed. An I/O error ends the input early.
 */
public class CSVReader {

	/** Rows keyed by their first cell (rows with an empty first cell are skipped; a later row wins). */
	public static JSONObject readCSVFileIntoDictionary(InputStreamReader reader, char sep) {
		JSONObject dict = new JSONObject();
		for (JSONObject row : readRows(reader, sep)) {
			String key = row.optString(FIRST_KEY);
			row.remove(FIRST_KEY);
			if (key.length() == 0) continue;
			try {
				dict.put(key, row);
			} catch (JSONException e) {}
		}
		return dict;
	}

	/** Rows in file order. */
	public static JSONArray readCSVFileIntoArray(InputStreamReader reader, char sep) {
		JSONArray arr = new JSONArray();
		for (JSONObject row : readRows(reader, sep)) {
			row.remove(FIRST_KEY);
			arr.put(row);
		}
		return arr;
	}

	private static final String FIRST_KEY = "\u0000first";

	private static ArrayList<JSONObject> readRows(InputStreamReader reader, char sep) {
		ArrayList<JSONObject> rows = new ArrayList<JSONObject>();
		ArrayList<ArrayList<String>> lines = parse(readAll(reader), sep);
		if (lines.isEmpty()) return rows;
		ArrayList<String> header = lines.get(0);
		for (int i = 1; i < lines.size(); i++) {
			ArrayList<String> cells = lines.get(i);
			JSONObject row = new JSONObject();
			try {
				for (int c = 0; c < header.size(); c++) {
					String name = header.get(c);
					if (name.length() == 0) continue;
					row.put(name, c < cells.size() ? cells.get(c) : "");
				}
				row.put(FIRST_KEY, cells.get(0));
			} catch (JSONException e) {}
			rows.add(row);
		}
		return rows;
	}

	private static String readAll(InputStreamReader reader) {
		StringBuilder sb = new StringBuilder();
		if (reader == null) return "";
		char[] buf = new char[4096];
		try {
			int n;
			while ((n = reader.read(buf)) > 0) sb.append(buf, 0, n);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (sb.length() > 0 && sb.charAt(0) == '\uFEFF') sb.deleteCharAt(0);
		return sb.toString();
	}

	/** Splits text into records of cells; blank records are dropped. */
	private static ArrayList<ArrayList<String>> parse(String text, char sep) {
		ArrayList<ArrayList<String>> lines = new ArrayList<ArrayList<String>>();
		ArrayList<String> cells = new ArrayList<String>();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false, inQuotes = false;
		int n = text.length();
		for (int i = 0; i <= n; i++) {
			char ch = i < n ? text.charAt(i) : '\n';
			if (inQuotes) {
				if (ch == '"') {
					if (i + 1 < n && text.charAt(i + 1) == '"') { cell.append('"'); i++; }
					else inQuotes = false;
				} else if (i < n) cell.append(ch);
				else inQuotes = false;
				if (i < n) continue;
			}
			if (ch == '"' && !quoted && cell.toString().trim().length() == 0) {
				cell.setLength(0);
				quoted = inQuotes = true;
			} else if (ch == sep) {
				cells.add(quoted ? cell.toString() : cell.toString().trim());
				cell.setLength(0);
				quoted = false;
			} else if (ch == '\n' || ch == '\r') {
				if (ch == '\r' && i + 1 < n && text.charAt(i + 1) == '\n') i++;
				cells.add(quoted ? cell.toString() : cell.toString().trim());
				cell.setLength(0);
				quoted = false;
				if (cells.size() > 1 || cells.get(0).length() > 0) lines.add(cells);
				cells = new ArrayList<String>();
			} else if (!quoted) {
				cell.append(ch);
			}
		}
		return lines;
	}
}
