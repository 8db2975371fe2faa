/*
 * Writes a reference value as an object holding only its id; for example, id 42 gives
 * {"reference":42}. A NullValue goes through Jackson's normal serialization instead. This-objects,
 * variables, array elements and return values all send their references through here.
 */
package me.evtedex.jvisualizer.backend.vm.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import me.evtedex.jvisualizer.backend.vm.values.NullValue;
import me.evtedex.jvisualizer.backend.vm.values.ReferenceValue;

public class ReferenceValueSerializer extends JsonSerializer<ReferenceValue> {

    @Override
    public void serialize(ReferenceValue value,
                          JsonGenerator jsonGenerator,
                          SerializerProvider serializerProvider) throws IOException {

        if (value instanceof NullValue nullValue) {
            jsonGenerator.writeObject(nullValue);
        } else {
            jsonGenerator.writeStartObject();

            jsonGenerator.writeNumberField("reference", value.getId());

            jsonGenerator.writeEndObject();
        }
    }

}
