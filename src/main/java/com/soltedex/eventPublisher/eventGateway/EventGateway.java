package com.soltedex.eventPublisher.eventGateway;

import com.soltedex.eventPublisher.retry.HeaderStringToMapConverter;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.integration.Message;
import org.springframework.integration.MessageChannel;
import org.springframework.integration.MessageDeliveryException;
import org.springframework.integration.MessagingException;
import org.springframework.integration.channel.QueueChannel;
import org.springframework.integration.support.MessageBuilder;

/***************************************************************************************************
 * Builds the message from payload and headers and sends it to a MessageChannel.
 *
 ***************************************************************************************************/
public class EventGateway implements IEventGateway {

	// create a logger object
	final Logger logger = LoggerFactory.getLogger("eventPublisherLogger");


	/***********************************************************************************************
	 * Adds a random UUID, the original channel and the original headers as headers, then sends the
	 * message with the given timeout. A MessagingException while sending is wrapped in an
	 * EventGatewayException.
	 * 
	 **************************************************************************************************/
	@Override
	public void send(Serializable payload, Map<String,String> headers, MessageChannel messageChannel, long timeoutMillis) 
			throws EventGatewayException {

		if (messageChannel == null) {
			throw new EventGatewayException ("EventGateway cannot send(). MessageChannel is null.");
		}

		Message<Serializable> message = null;
		// The headers are added to a copy, so the caller's map is left as it was.
		if (headers == null) {
		   headers = new HashMap<String, String>();
		} else {
		   headers = new HashMap<String, String>(headers);
		}
		
		UUID uuid = UUID.randomUUID();
		headers.put("theuuid", uuid.toString());
		
		logger.info("Generated new random UUID and added as header a String header 'theuuid' : " + uuid.toString());
		
		headers.put("originalChannel", messageChannel.toString());
		
		// This snapshot is taken after theuuid and originalChannel are added, so it contains both
		// but not itself.
		String originalHeaders = HeaderStringToMapConverter.convertFromMap(headers);
		headers.put("originalHeaders", originalHeaders);
		
		// copyHeadersIfAbsent does not overwrite headers the builder already holds, such as id and
		// timestamp.
		message = MessageBuilder.withPayload(payload)
		    .copyHeadersIfAbsent(headers).build();

		String channelName = messageChannel.toString(); // Trick to get channel name from the MessageChannel object
		logger.info("Sending message: (" + payload.toString() + ") to channel: (" + channelName 
				+ ") with timeout: (" + timeoutMillis + ")");

		try {
			// A message that the channel does not take, such as on a full queue, is reported too.
			if (!messageChannel.send(message, timeoutMillis)) {
				throw new MessageDeliveryException(message, "Message was not accepted by the channel.");
			}

		} catch (MessagingException e) {
			// Queue sizes are logged only for a full QueueChannel. The exception below is thrown
			// in every case.
			if(messageChannel instanceof QueueChannel){
				QueueChannel qc = (QueueChannel)messageChannel; 
				
				if(qc.getRemainingCapacity()== 0){
					// If there is no remaining capacity in the channel's queue
					// then log this as an error and wrap it in the EventGatewayException
					logger.error("Problem occurred sending message to channel ("+ channelName +"). Queued="+qc.getQueueSize() + " Remaining capacity="+qc.getRemainingCapacity());
				}					
			}
			
			// The cause is not chained; its stack trace is flattened into the message text.
			throw new EventGatewayException("Problem occurred sending message to channel: (" 
						+ channelName + ")." + Arrays.toString(e.getStackTrace())
						+ ". Caused by: " + e.getCause());				
		}

	}

	public void shutdown() {
		logger.trace("shutting down EventGateway...");
	}
}
