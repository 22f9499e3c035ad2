package com.velvolio.payments;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A payment QR code payload in the EMV merchant-presented form: fields of a two-digit tag, a
 * two-digit length and the value, starting with the payload format indicator 00 "01" and ending
 * with the CRC field 63 (CRC-16/CCITT-FALSE of everything before its value, four hex digits).
 * topLevelFields holds the payload's fields, payeeFields the subfields of its first merchant
 * account template (tags 26 to 51), referenceFields those of its additional data template (62).
 */
public final class UpiUri {

	public final Map<String, String> topLevelFields;
	public final Map<String, String> payeeFields;
	public final Map<String, String> referenceFields;

	/** @throws IllegalArgumentException when the payload is not a well-formed one */
	public UpiUri(String payload) {
		if (!payload.startsWith("000201")) {
			throw new IllegalArgumentException("no payload format indicator");
		}
		topLevelFields = fields(payload);
		int crcAt = payload.length() - 4;
		if (!payload.startsWith("6304", crcAt - 4)
				|| !String.format(Locale.ROOT, "%04X", crc(payload.substring(0, crcAt))).equalsIgnoreCase(payload.substring(crcAt))) {
			throw new IllegalArgumentException("missing or wrong CRC");
		}
		String template = null;
		for (int tag = 26; tag <= 51 && template == null; tag++) {
			template = topLevelFields.get(String.valueOf(tag));
		}
		payeeFields = template != null ? fields(template) : Collections.emptyMap();
		String references = topLevelFields.get("62");
		referenceFields = references != null ? fields(references) : Collections.emptyMap();
	}

	private static Map<String, String> fields(String data) {
		Map<String, String> fields = new LinkedHashMap<>();
		int at = 0;
		while (at < data.length()) {
			if (at + 4 > data.length() || !data.substring(at, at + 4).matches("[0-9]{4}")) {
				throw new IllegalArgumentException("bad field header at " + at);
			}
			int end = at + 4 + Integer.parseInt(data.substring(at + 2, at + 4));
			if (end > data.length()) {
				throw new IllegalArgumentException("field at " + at + " runs past the end");
			}
			if (fields.put(data.substring(at, at + 2), data.substring(at + 4, end)) != null) {
				throw new IllegalArgumentException("repeated tag at " + at);
			}
			at = end;
		}
		return fields;
	}

	static int crc(String data) {
		int crc = 0xFFFF;
		for (byte b : data.getBytes(StandardCharsets.UTF_8)) {
			crc ^= (b & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
			crc &= 0xFFFF;
		}
		return crc;
	}
}
