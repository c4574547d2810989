/*
 * Reads a streamed JSON object from the exchange body, finds the top-level field named by the
 * arrayName property, and re-emits that array's elements in batches of splitSize. Each batch is
 * wrapped as {"arrayName":[...]} and sent through every configured ProducerTemplate. The incoming
 * processInstanceId header is copied onto each outgoing message. Other top-level fields are logged
 * and skipped. setProducer must be called before process.
 */
package de.ag.cas.casisp.jsonsplitter;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MappingJsonFactory;

import java.io.InputStream;
import java.util.List;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.ProducerTemplate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JsonSplitterMultipleProducer implements Processor {
	private static final transient Log log = LogFactory
			.getLog(JsonSplitterMultipleProducer.class.getName());

	private static final String ARRAY_NAME = "arrayName";
	private static final String SPLIT_SIZE = "splitSize";
	private static final String PROCESS_INSTANCE_ID = "processInstanceId";

	private List<ProducerTemplate> producer;

	public void setProducer(List<ProducerTemplate> producer) {
		this.producer = producer;
	}

	@Override
	public void process(Exchange exchange) throws Exception {

		String arrayName = (String) exchange.getProperty(ARRAY_NAME);
		// A missing or non-numeric property throws NumberFormatException. Zero passes here but
		// fails at the modulo below.
		int splitSize = Integer
				.parseInt((String) exchange.getProperty(SPLIT_SIZE));
		final String processInstanceId = (String) exchange.getIn().getHeader(
				PROCESS_INSTANCE_ID);
		log.info("arrayName: " + arrayName);
		log.info("splitSize: " + splitSize);

		JsonFactory factory = new MappingJsonFactory();

		// Streaming parse means only one array element at a time is built as a tree.
		JsonParser parser = factory.createParser((InputStream) exchange.getIn()
				.getBody());
		// Get the first token
		JsonToken current = parser.nextToken();
		// Expect a JSON object.
		//TODO Do we need this?
		if (current != JsonToken.START_OBJECT) {
			throw new Exception("Input root is not a JSON object.");
		}

		// Each iteration starts on a FIELD_NAME token, and the following nextToken moves to its
		// value.
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = parser.getCurrentName();
			current = parser.nextToken();
			if (!fieldName.equals(arrayName)) {
				log.info("Unprocessed property: " + fieldName);
				// Jumps past a nested object or array so the next token is the following field
				// name. It does nothing for scalars.
				parser.skipChildren();
				continue;
			} else {
				if (current != JsonToken.START_ARRAY) {
					throw new Exception("arrayNameis not a JSON array.");
				}
				// Starts at 1 so the modulo matches on the splitSize-th element. With splitSize 3
				// and 7 elements, batches go out after elements 3 and 6, and element 7 is sent
				// after the loop.
				int numberOfWorkerEntities = 1;
				int numberOfSplit = 1;
				String splitString = "";
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					// Consumes the whole element, leaving the parser on its last token.
					JsonNode node = parser.readValueAsTree();
					if (splitString!=null && splitString.equals("")) {
						splitString = node.toString();
					} else {
						splitString = splitString + "," + node.toString();
					}
					if (numberOfWorkerEntities % splitSize == 0) {
						splitString = "{\"" + arrayName + "\":[" + splitString
								+ "]}";
						log.info("splitIndex: " + numberOfSplit);
						// A final copy lets the anonymous Processor capture the current batch.
						final String part = splitString;
						// Send it to processor
						for (ProducerTemplate template : producer) {
							template.send(new Processor() {

								public void process(
										Exchange outExchange) {
									outExchange.getIn().setHeader(
											PROCESS_INSTANCE_ID,
											processInstanceId);
									outExchange.getIn().setBody(part);

								}
							});
						}
						// Resetting to empty makes the next element start a fresh batch without a
						// leading comma.
						splitString = "";
						numberOfSplit++;
					}
					numberOfWorkerEntities++;
				}
				// Sends the final partial batch. An empty array sends nothing.
				if (splitString.length() > 0) {

					splitString = "{\"" + arrayName + "\":[" + splitString
							+ "]}";
					log.info("splitIndex: " + numberOfSplit);
					final String part = splitString;
					// Send it to processor
					for (ProducerTemplate template : producer) {
						template.send(new Processor() {
							public void process(
									Exchange outExchange) {
								outExchange.getIn().setHeader(
										PROCESS_INSTANCE_ID, processInstanceId);
								outExchange.getIn().setBody(part);

							}
						});
					}

				}
			}
		}

		parser.close();

	}
}
