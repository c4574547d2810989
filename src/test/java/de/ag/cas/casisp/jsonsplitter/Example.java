/*
 * Command-line demo that reads a JSON file (args[0]), splits the array named by args[1] into parts
 * of args[2] elements, and logs each part with its headers.
 */
package de.ag.cas.casisp.jsonsplitter;

import java.io.FileInputStream;
import java.util.Collections;

import org.apache.camel.CamelContext;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.impl.DefaultCamelContext;

public class Example {
	public static void main(final String[] args) throws Exception {
		final JsonSplitterMultipleProducer splitter = new JsonSplitterMultipleProducer();
		CamelContext context = new DefaultCamelContext();
		context.addRoutes(new RouteBuilder() {
			@Override
			public void configure() {
				from("direct:start").setProperty("arrayName", constant(args[1]))
						.setProperty("splitSize", constant(args[2]))
						.setHeader("processInstanceId", constant("example"))
						.process(splitter);
			}
		});
		context.start();
		ProducerTemplate producer = context.createProducerTemplate();
		producer.setDefaultEndpointUri("log:part?showHeaders=true");
		// The splitter sends parts through this template, so they land on its default log
		// endpoint, while the explicit URI in sendBody still routes the file to the splitter.
		splitter.setProducer(Collections.singletonList(producer));
		try {
			producer.sendBody("direct:start", new FileInputStream(args[0]));
		} finally {
			context.stop();
		}
	}
}
