[{"id":"1","title":"Book One","description":"The first year of strips.","price":"$5.99"},
{"id":"2","title":"Book Two","description":"The second year of strips.","price":"$5.99"},
{"id":"0","title":"Video One","description":"A short animated strip.","price":"$1.99"}]
