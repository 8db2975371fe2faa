/*
 * Writes a list of values as a JSON array in list order. A reference becomes a small object
 * holding only its id. Null values and all other values go through Jackson's normal serialization.
 */
package me.evtedex.jvisualizer.backend.vm.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.List;

import me.evtedex.jvisualizer.backend.vm.values.NullValue;
import me.evtedex.jvisualizer.backend.vm.values.ReferenceValue;
import me.evtedex.jvisualizer.backend.vm.values.Value;

public class ArrayElementSerializer extends JsonSerializer<List<Value>> {

    @Override
    public void serialize(List<Value> values,
                          JsonGenerator jsonGenerator,
                          SerializerProvider serializerProvider) throws IOException {
        jsonGenerator.writeStartArray();

        for (Value value : values) {
            if (value instanceof NullValue nullValue) {
                jsonGenerator.writeObject(nullValue);
            } else if (value instanceof ReferenceValue referenceValue) {
                // Delegating here writes an element that refers to a heap object as {"reference":
                // id}. Stack variables and return values use the same shape.
                ReferenceValueSerializer referenceValueSerializer = new ReferenceValueSerializer();
                referenceValueSerializer.serialize(referenceValue, jsonGenerator, serializerProvider);
            } else {
                jsonGenerator.writeObject(value);
            }
        }

        jsonGenerator.writeEndArray();
    }

}
